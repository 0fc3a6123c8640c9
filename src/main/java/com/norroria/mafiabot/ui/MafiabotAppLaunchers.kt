/*
 * Starts the app's server requests: each launcher sets any loading or screen state it owns, starts
 * one coroutine in the caller's scope, calls one ApiClient method and stores the result or the
 * failure message. On success the data holders are replaced outright and on failure they keep
 * their old contents. The launchers share no state of their own, so calling one twice simply runs
 * two requests, and the later reply to land wins. Most return the launched Job, and openTutorial
 * returns nothing.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.HomeBannerConfig
import com.norroria.mafiabot.data.MyGame
import com.norroria.mafiabot.data.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Launchers MafiabotAuthenticatedApp calls with its scope: each starts one request and writes the
// result, or the error text, into the holders passed in.

// The tutorial opens at once and shows its loading state until the scenarios arrive.
internal fun openTutorial(
    scope: CoroutineScope,
    screen: MutableState<Screen>,
    tutorialLoading: MutableState<Boolean>,
    tutorialError: MutableState<String?>,
    tutorialScenarios: MutableState<List<GameScenario>>,
) {
    // The screen is switched before the request starts, so the tutorial page draws its loading
    // state at once. The old error is cleared so a failure from an earlier visit does not show
    // over the new attempt.
    screen.value = Screen.TUTORIAL
    tutorialLoading.value = true
    tutorialError.value = null
    scope.launch {
        ApiClient.getActiveScenarios()
            .onSuccess { tutorialScenarios.value = it }
            .onFailure { tutorialError.value = it.message ?: "خطا در دریافت سناریوها" }
        // This runs after either branch, so loading ends on failure as well. On failure, any
        // scenarios loaded before stay in place.
        tutorialLoading.value = false
    }
}

/**
 * Failures go to the shared globalError, not to a field of the about page, and the old about text
 * is kept.
 */
internal fun refreshAbout(scope: CoroutineScope, aboutText: MutableState<String>, globalError: MutableState<String?>) = scope.launch {
    ApiClient.getAboutText()
        .onSuccess { aboutText.value = it }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت متن درباره" }
}

// Loads the active roles (each starting at 0 in selected) and scenarios, then opens next.
internal fun loadForEntryMode(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    selected: SnapshotStateMap<String, Int>,
    activeRoles: MutableState<List<GameRole>>,
    selectedScenario: MutableState<GameScenario?>,
    scenarios: MutableState<List<GameScenario>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>,
    next: Screen,
) = scope.launch {
    // Loading stays true through both requests and is cleared only after the roles branch has
    // finished.
    loading.value = true
    ApiClient.getActiveRoles()
        .onSuccess { roles ->
            activeRoles.value = roles
            // The old counts are cleared first so roles that are no longer active drop out. For
            // example, roles A and B give selected = {A: 0, B: 0}, and two roles with the same
            // title share one key.
            selected.clear()
            roles.forEach { selected[it.title] = 0 }
            // Any scenario picked on an earlier pass is dropped, so the new flow starts with none.
            selectedScenario.value = null
            // A scenarios failure is ignored: the old list stays and the screen still moves on to
            // next.
            ApiClient.getActiveScenarios().onSuccess { scenarios.value = it }
            screen.value = next
        }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت نقش‌ها" }
    // If the roles request fails, the screen, selected and activeRoles are left as they were.
    loading.value = false
}

internal fun openGame(
    scope: CoroutineScope,
    godId: MutableLongState,
    currentGame: MutableState<GameStateResult?>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>,
    gameId: Int,
) = scope.launch {
    // The screen changes only after the state has arrived, so GAME_DETAIL never opens with a
    // missing or stale game.
    ApiClient.gameState(godId.longValue, gameId)
        .onSuccess { currentGame.value = it; screen.value = Screen.GAME_DETAIL }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت بازی" }
}

internal fun refreshCurrentGame(
    currentGame: MutableState<GameStateResult?>,
    scope: CoroutineScope,
    godId: MutableLongState,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>,
) = scope.launch {
    // With no game open, nothing is requested. Otherwise the id comes from the game held at launch
    // time.
    val game = currentGame.value ?: return@launch
    ApiClient.gameState(godId.longValue, game.gameId)
        .onSuccess { currentGame.value = it }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت بازی" }
}

internal fun refreshAds(
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerIsSuper: MutableState<Boolean>,
    ads: MutableState<List<AdConfig>>,
    adsMode: MutableState<String>,
    globalError: MutableState<String?>,
) = scope.launch {
    // The manager id and pin are read when the coroutine runs. The ads list and the mode are
    // replaced together from the same reply.
    ApiClient.listAds(managerId.value, managerPin.value)
        .onSuccess { ads.value = it.ads; adsMode.value = it.mode }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت تبلیغات" }
}

internal fun refreshObservers(
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    observers: MutableState<List<Observer>>,
    globalError: MutableState<String?>,
) = scope.launch {
    // The observers list is replaced only on success; a failure goes to globalError.
    ApiClient.listObservers(managerId.value, managerPin.value)
        .onSuccess { observers.value = it }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت ناظرها" }
}

internal fun refreshManagerRoles(
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    globalError: MutableState<String?>,
) = scope.launch {
    // Here the roles come from the manager's list, not from the active roles that loadForEntryMode
    // reads.
    ApiClient.listRoles(managerId.value, managerPin.value)
        .onSuccess { managerRoles.value = it }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت نقش‌ها" }
}

internal fun refreshScenarios(
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scenarios: MutableState<List<GameScenario>>,
    globalError: MutableState<String?>,
) = scope.launch {
    // This writes into whichever scenarios holder the caller passes in, using the manager's
    // credentials.
    ApiClient.listScenarios(managerId.value, managerPin.value)
        .onSuccess { scenarios.value = it }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت سناریوها" }
}

// A failure keeps the banner shown before.
internal fun refreshHomeBanner(scope: CoroutineScope, homeBanner: MutableState<HomeBannerConfig>) = scope.launch {
    // No error is reported anywhere on failure.
    ApiClient.getHomeBanner().onSuccess { homeBanner.value = it }
}

/**
 * Inside the coroutine it runs the loadMyGames overload that takes no scope, with the same
 * holders.
 */
internal fun loadMyGames(
    scope: CoroutineScope,
    godId: MutableLongState,
    myGames: MutableState<List<MyGame>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>,
) = scope.launch { loadMyGames(godId, myGames, screen, globalError) }

/**
 * Super-god games are loaded into the same myGames holder as the god's own games.
 */
internal fun refreshSuperGodGames(
    scope: CoroutineScope,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    myGames: MutableState<List<MyGame>>,
    globalError: MutableState<String?>,
) = scope.launch { loadSuperGodGames(managerId, managerPin, myGames, globalError) }
