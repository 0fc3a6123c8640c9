/*
 * Turns user actions into changes of shared Compose state by writing straight into the
 * MutableState, snapshot list and snapshot map holders the caller passes in. The role and scenario
 * pickers rebuild the selected map of role title to count, then choose the next Screen. The
 * sign-in handlers store the manager id and secret before launching loaders that receive those
 * holders rather than the raw values. The other handlers only launch a suspend action in the given
 * CoroutineScope, forwarding the same holders, so they return at once and any result comes later
 * through that state.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.MyGame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Click and selection handlers that update the app's state and start
// coroutines for game, scenario and role actions.
internal fun openMafiaRoles(
    activeRoles: MutableState<List<GameRole>>,
    selected: SnapshotStateMap<String, Int>,
    selectedScenario: MutableState<GameScenario?>,
    screen: MutableState<Screen>
) {
    // Clearing the scenario and the map first leaves only zero counts, so no quantity from an
    // earlier scenario carries over into the MAFIA screen.
    selectedScenario.value = null
    selected.clear()
    // Every active role gets an entry at 0, so each title has a key before the user picks
    // anything; roles that share a title share one key.
    activeRoles.value.forEach { selected[it.title] = 0 }
    screen.value = Screen.MAFIA
}

internal fun chooseScenario(
    scenario: GameScenario,
    selected: SnapshotStateMap<String, Int>,
    selectedScenario: MutableState<GameScenario?>,
    playerCount: MutableIntState,
    activeRoles: MutableState<List<GameRole>>,
    manualFlow: MutableState<Boolean>,
    screen: MutableState<Screen>
) {
    selectedScenario.value = scenario
    // The player count follows the scenario's capacity and replaces any count chosen before.
    playerCount.intValue = scenario.capacity
    selected.clear()
    // Zeroing all active roles before writing the scenario's quantities leaves roles outside the
    // scenario at 0: active roles A, B and C with scenario A×2 and C×1 give A=2, B=0 and C=1. A
    // scenario role that isn't among the active roles still gets its own entry, and if a title
    // appears twice the later quantity wins.
    activeRoles.value.forEach { selected[it.title] = 0 }
    scenario.roles.forEach { selected[it.role.title] = it.qty }
    // Unlike reviewOrManualPlayers, this manual path does not reset manualPlayerNames before
    // switching screens.
    screen.value = if (manualFlow.value) Screen.MANUAL_PLAYERS else Screen.REVIEW
}

internal fun reviewOrManualPlayers(
    manualFlow: MutableState<Boolean>,
    manualPlayerNames: SnapshotStateList<String>,
    selectedScenario: MutableState<GameScenario?>,
    playerCount: MutableIntState,
    screen: MutableState<Screen>
) {
    // Any earlier scenario is dropped, while the selected counts are kept as they are.
    selectedScenario.value = null
    if (manualFlow.value) {
        manualPlayerNames.clear()
        // The names list is rebuilt with one empty string per player, so a count of 0 leaves it
        // empty and a count of 8 gives eight blanks.
        repeat(playerCount.intValue) { manualPlayerNames.add("") }
        screen.value = Screen.MANUAL_PLAYERS
    } else {
        screen.value = Screen.REVIEW
    }
}

internal fun returnToAdminGate(
    gameDeletionReturnScreen: MutableState<Screen>,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    myGames: MutableState<List<MyGame>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>
) {
    // The return screen is recorded synchronously, before the loader starts in the background.
    gameDeletionReturnScreen.value = Screen.ADMIN_GATE
    scope.launch {
        loadSuperGodGames(managerId, managerPin, myGames, screen, globalError)
    }
}

internal fun signInManager(
    id: Long,
    code: String,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerIsSuper: MutableState<Boolean>,
    scope: CoroutineScope,
    managerRoles: MutableState<List<GameRole>>,
    scenarios: MutableState<List<GameScenario>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>
) {
    // The id and secret go into the holders before the launch, because the loader is handed the
    // holders rather than these values.
    managerId.value = id
    managerPin.value = code
    // A plain sign-in clears the super flag that signInSuperManager may have set.
    managerIsSuper.value = false
    scope.launch {
        loadRolesAndScenarios(managerId, managerPin, managerRoles, scenarios, screen, globalError)
    }
}

internal fun signInSuperManager(
    id: Long,
    password: String,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerIsSuper: MutableState<Boolean>,
    godId: MutableLongState,
    openGameDeletion: MutableState<Boolean>,
    scope: CoroutineScope,
    myGames: MutableState<List<MyGame>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>
) {
    managerId.value = id
    managerPin.value = password
    managerIsSuper.value = true
    // The super manager's id is also written to godId.
    godId.longValue = id
    // With openGameDeletion on, the games list is loaded; otherwise the screen moves straight to
    // SETTINGS_HOME without any load.
    if (openGameDeletion.value) {
        scope.launch {
            loadSuperGodGames(managerId, managerPin, myGames, screen, globalError)
        }
    } else {
        screen.value = Screen.SETTINGS_HOME
    }
}

internal fun returnToSettings(
    gameDeletionReturnScreen: MutableState<Screen>,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    myGames: MutableState<List<MyGame>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>
) {
    // This differs from returnToAdminGate only in the return screen it records.
    gameDeletionReturnScreen.value = Screen.SETTINGS_HOME
    scope.launch {
        loadSuperGodGames(managerId, managerPin, myGames, screen, globalError)
    }
}

internal fun openScenario(
    scenario: GameScenario,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scenarios: MutableState<List<GameScenario>>,
    globalError: MutableState<String?>
) {
    // This only launches deleteScenarioAction, and the scope is forwarded to it as well as used
    // here.
    scope.launch {
        deleteScenarioAction(scenario, managerId, managerPin, scope, scenarios, globalError)
    }
}

internal fun setScenarioActive(
    scenario: GameScenario,
    active: Boolean,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scenarios: MutableState<List<GameScenario>>,
    globalError: MutableState<String?>
) {
    scope.launch {
        toggleScenarioAction(scenario, active, managerId, managerPin, scope, scenarios, globalError)
    }
}

internal fun uploadScenarioImage(
    scenario: GameScenario,
    b64: String,
    mime: String,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scenarios: MutableState<List<GameScenario>>,
    globalError: MutableState<String?>
) {
    // b64 and mime are forwarded unchanged along with the scenario.
    scope.launch {
        saveScenarioImageAction(scenario, b64, mime, managerId, managerPin, scope, scenarios, globalError)
    }
}

internal fun saveScenarioRoles(
    scenario: GameScenario,
    roleCounts: Map<Int, Int>,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scenarios: MutableState<List<GameScenario>>,
    globalError: MutableState<String?>,
    screen: MutableState<Screen>
) {
    // roleCounts is keyed by Int, unlike the title-keyed selected map, and is passed on together
    // with the screen holder.
    scope.launch {
        saveScenarioAction(
            scenario, roleCounts, managerId, managerPin, scope, scenarios, globalError, screen
        )
    }
}

internal fun editRole(
    role: GameRole,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    globalError: MutableState<String?>
) {
    // This launches deleteRoleAction for the role and gives it the managerRoles holder.
    scope.launch {
        deleteRoleAction(role, managerId, managerPin, scope, managerRoles, globalError)
    }
}

internal fun setRoleActive(
    role: GameRole,
    active: Boolean,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    globalError: MutableState<String?>
) {
    // The active flag is forwarded unchanged together with the role.
    scope.launch {
        toggleRoleAction(role, active, managerId, managerPin, scope, managerRoles, globalError)
    }
}

internal fun deleteRole(
    role: GameRole,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    globalError: MutableState<String?>,
    screen: MutableState<Screen>
) {
    scope.launch {
        // This launches saveRoleAction with the role and the screen holder.
        saveRoleAction(role, managerId, managerPin, scope, managerRoles, globalError, screen)
    }
}

internal fun confirmGameDeletion(
    id: Long,
    pin: String,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    globalError: MutableState<String?>
) {
    scope.launch {
        // The id and pin given here are passed separately from the signed-in manager's own
        // managerId and managerPin holders.
        grantManagerAction(id, pin, managerId, managerPin, globalError)
    }
}

internal fun deleteGame(
    id: Long,
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    globalError: MutableState<String?>
) {
    scope.launch {
        // This launches revokeManagerAction for the id and hands it the signed-in manager's
        // credential holders.
        revokeManagerAction(id, managerId, managerPin, globalError)
    }
}
