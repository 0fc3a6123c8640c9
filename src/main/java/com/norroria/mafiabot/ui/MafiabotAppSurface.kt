/*
 * Fills the whole window with a Material Surface in the Bg color and renders the app inside it by
 * forwarding every state holder it was given to MafiabotAppSurfaceContent. The class creates no
 * state and keeps references to the caller's holders, so any write made further down reaches the
 * caller. The forwarded order is the same as the parameter order of the top-level
 * MafiabotAppContent function in this package.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier

import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.HomeBannerConfig
import com.norroria.mafiabot.data.MyGame
import com.norroria.mafiabot.data.Observer

import kotlinx.coroutines.CoroutineScope

/**
 * The constructor order matches the forwarding call below one to one, which keeps the positional
 * argument list checkable against this list.
 */
@Suppress("FunctionName")
internal class MafiabotAppSurface(
    private val scope:                      CoroutineScope,
    private val screenState:                MutableState<Screen>,
    private val aboutReturnScreenState:     MutableState<Screen>,
    private val manualFlowState:            MutableState<Boolean>,
    private val selectedScenarioState:      MutableState<GameScenario?>,
    private val gameDeletionReturnScreenState: MutableState<Screen>,
    private val aboutTextState:             MutableState<String>,
    private val globalErrorState:           MutableState<String?>,
    private val navHistoryState:            MutableState<List<Screen>>,
    private val navIndexState:              MutableIntState,
    private val historyJumpState:           MutableState<Boolean>,
    private val superAdminScreens:          Set<Screen>,
    private val manualPlayerNames:          SnapshotStateList<String>,
    private val selected:                   SnapshotStateMap<String, Int>,
    private val managerIsSuperState:        MutableState<Boolean>,
    private val homeBannerState:            MutableState<HomeBannerConfig>,
    private val adsState:                   MutableState<List<AdConfig>>,
    private val tutorialLoadingState:       MutableState<Boolean>,
    private val tutorialErrorState:         MutableState<String?>,
    private val tutorialScenariosState:     MutableState<List<GameScenario>>,
    private val openGameDeletionState:      MutableState<Boolean>,
    private val tutorialSelectedState:      MutableState<GameScenario?>,
    private val loadingState:               MutableState<Boolean>,
    private val godIdState:                 MutableLongState,
    private val myGamesState:               MutableState<List<MyGame>>,
    private val activeRolesState:           MutableState<List<GameRole>>,
    private val scenariosState:             MutableState<List<GameScenario>>,
    private val playersState:               MutableIntState,
    private val currentGameState:           MutableState<GameStateResult?>,
    private val managerIdState:             MutableState<Long>,
    private val managerPinState:            MutableState<String>,
    private val managerRolesState:          MutableState<List<GameRole>>,
    private val adsModeState:               MutableState<String>,
    private val observersState:             MutableState<List<Observer>>,
    private val editingScenarioState:       MutableState<GameScenario?>,
    private val editingRoleState:           MutableState<GameRole?>,
) {
    // Operator invoke lets a built instance be used as a composable call, for example surface().
    @Composable
    operator fun invoke() {
        // Surface with fillMaxSize takes the whole available space and sets Bg as the base color
        // behind everything drawn inside it.
        Surface(modifier = Modifier.fillMaxSize(), color = Bg) {
            // Forwarding is positional and several parameters share a type, such as the
            // MutableState<Screen> and MutableState<Boolean> holders, so a misplaced argument
            // compiles yet binds the wrong state; the trailing () invokes the result inside the
            // Surface.
            MafiabotAppSurfaceContent(scope, screenState, aboutReturnScreenState, manualFlowState, selectedScenarioState, gameDeletionReturnScreenState, aboutTextState, globalErrorState, navHistoryState, navIndexState, historyJumpState, superAdminScreens, manualPlayerNames, selected, managerIsSuperState, homeBannerState, adsState, tutorialLoadingState, tutorialErrorState, tutorialScenariosState, openGameDeletionState, tutorialSelectedState, loadingState, godIdState, myGamesState, activeRolesState, scenariosState, playersState, currentGameState, managerIdState, managerPinState, managerRolesState, adsModeState, observersState, editingScenarioState, editingRoleState)()
        }
    }
}
