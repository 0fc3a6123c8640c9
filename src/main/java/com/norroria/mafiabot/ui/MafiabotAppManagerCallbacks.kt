/*
 * Turns manager-screen actions into coroutines launched on the given scope, and each coroutine
 * makes one ApiClient request through runAction. On success a method writes the result into the
 * Compose state it was given, changes the screen, or passes the states on to one of the refresh
 * helpers. On failure it writes the exception message into globalErrorState. The manager id and
 * pin are read from their states inside each coroutine, so the pin set by changeManagerPassword is
 * what every later request sends. Game lookups use the god id instead of the manager credentials.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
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

// Runs one request and hands back its Result.
private suspend fun <T> runAction(block: suspend () -> Result<T>): Result<T> = block()

// Callback holder that wires the manager screen's actions to coroutine
// launches that update the shared UI state.
internal class MafiabotAppManagerCallbacks(
    private val superAdminScreens: Set<Screen>,
    private val scope: CoroutineScope,
    private val manualPlayerNames: SnapshotStateList<String>,
    private val selected: SnapshotStateMap<String, Int>,
    private val managerIsSuperState: MutableState<Boolean>,
    private val homeBannerState: MutableState<HomeBannerConfig>,
    private val adsState: MutableState<List<AdConfig>>,
    private val screenState: MutableState<Screen>,
    private val tutorialLoadingState: MutableState<Boolean>,
    private val tutorialErrorState: MutableState<String?>,
    private val tutorialScenariosState: MutableState<List<GameScenario>>,
    private val aboutTextState: MutableState<String>,
    private val globalErrorState: MutableState<String?>,
    private val aboutReturnScreenState: MutableState<Screen>,
    private val openGameDeletionState: MutableState<Boolean>,
    private val tutorialSelectedState: MutableState<GameScenario?>,
    private val loadingState: MutableState<Boolean>,
    private val godIdState: MutableLongState,
    private val myGamesState: MutableState<List<MyGame>>,
    private val manualFlowState: MutableState<Boolean>,
    private val activeRolesState: MutableState<List<GameRole>>,
    private val selectedScenarioState: MutableState<GameScenario?>,
    private val scenariosState: MutableState<List<GameScenario>>,
    private val playersState: MutableIntState,
    private val currentGameState: MutableState<GameStateResult?>,
    private val gameDeletionReturnScreenState: MutableState<Screen>,
    private val managerIdState: MutableState<Long>,
    private val managerPinState: MutableState<String>,
    private val managerRolesState: MutableState<List<GameRole>>,
    private val adsModeState: MutableState<String>,
    private val observersState: MutableState<List<Observer>>,
    private val editingScenarioState: MutableState<GameScenario?>,
    private val editingRoleState: MutableState<GameRole?>
) {
    // The code is trimmed, and the screen returns to SETTINGS_HOME only on success. On failure it stays
    // put and the error text is shown.
    private fun updateManagerCode(newCode: String) {
        // The caller does not wait for the request. The method returns at once and the request
        // finishes later on scope.
        scope.launch {
            // For example, "  ab12 " is sent as "ab12". An all-blank input trims to an empty
            // string and is still sent.
            val code = newCode.trim()
            runAction { ApiClient.changeRoleEditCode(managerIdState.value, managerPinState.value, code) }
                .onSuccess {
                    screenState.value = Screen.SETTINGS_HOME
                }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun changeManagerPassword(currentPassword: String, newPassword: String) {
        scope.launch {
            // The current password comes from the argument, not from managerPinState, so the
            // server checks the value the user typed.
            runAction { ApiClient.changeSettingsPassword(managerIdState.value, currentPassword, newPassword) }
                .onSuccess {
                    // The new password becomes the pin every later call sends.
                    managerPinState.value = newPassword
                    screenState.value = Screen.SETTINGS_HOME
                }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun requestPasswordReset(email: String) {
        scope.launch {
            // Only failure is handled here. A successful request leaves the screen and all state
            // unchanged.
            runAction { ApiClient.requestSettingsPasswordReset(email) }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun addObserver(id: Long, label: String) {
        scope.launch {
            // The list is reloaded from the server instead of appended, so it matches the server's copy.
            runAction { ApiClient.addObserver(managerIdState.value, managerPinState.value, id, label) }
                .onSuccess { refreshObservers(scope, managerIdState, managerPinState, observersState, globalErrorState) }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun removeObserver(id: Long) {
        scope.launch {
            // On success the observer list is not edited locally. As in addObserver, that is left
            // to refreshObservers.
            runAction { ApiClient.removeObserver(managerIdState.value, managerPinState.value, id) }
                .onSuccess { refreshObservers(scope, managerIdState, managerPinState, observersState, globalErrorState) }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun saveAboutText(text: String) {
        scope.launch {
            // aboutTextState takes the sent text only after the server accepts it, so a failed
            // save leaves the old text on screen.
            runAction { ApiClient.saveAboutText(managerIdState.value, managerPinState.value, text) }
                .onSuccess { aboutTextState.value = text }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun saveAdsMode(mode: String) {
        scope.launch {
            // As with saveAboutText, adsModeState changes only on success, and a failure keeps the
            // previous mode.
            runAction { ApiClient.setAdsMode(managerIdState.value, managerPinState.value, mode) }
                .onSuccess { adsModeState.value = mode }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun saveHomeBanner(imageBase64: String, mime: String) {
        scope.launch {
            // refreshHomeBanner gets only the scope and the banner state, with no credentials.
            runAction { ApiClient.saveHomeBanner(managerIdState.value, managerPinState.value, imageBase64, mime) }
                .onSuccess { refreshHomeBanner(scope, homeBannerState) }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun removeHomeBanner() {
        scope.launch {
            // On success this uses the same refresh as saveHomeBanner, so both paths update the
            // banner the same way.
            runAction { ApiClient.deleteHomeBanner(managerIdState.value, managerPinState.value) }
                .onSuccess { refreshHomeBanner(scope, homeBannerState) }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    // The image and its mime type are optional. The super flag is read when the list is reloaded.
    private fun saveAd(ad: AdConfig, imageBase64: String?, mime: String?) {
        scope.launch {
            runAction {
                ApiClient.saveAd(
                    managerIdState.value,
                    managerPinState.value,
                    ad,
                    imageBase64,
                    mime
                )
            }.onSuccess {
                // The ads list is not edited locally. The new state comes from refreshAds, which
                // is also given adsModeState along with the list and the super flag.
                refreshAds(scope, managerIdState, managerPinState, managerIsSuperState, adsState, adsModeState, globalErrorState)
            }.onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun removeAd(slot: Int) {
        scope.launch {
            runAction {
                // The slot number picks the ad to delete. A failure leaves adsState as it was.
                ApiClient.deleteAd(
                    managerIdState.value,
                    managerPinState.value,
                    slot
                )
            }.onSuccess {
                refreshAds(scope, managerIdState, managerPinState, managerIsSuperState, adsState, adsModeState, globalErrorState)
            }.onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun openGame(game: MyGame) {
        scope.launch {
            // This request uses the god id and no pin, not the manager's credentials.
            runAction { ApiClient.gameState(godIdState.longValue, game.id) }
                .onSuccess {
                    // The loaded game is stored before the screen moves to GAME_DETAIL, so the
                    // switch happens with this call's game already in place. On failure neither
                    // value changes.
                    currentGameState.value = it
                    screenState.value = Screen.GAME_DETAIL
                }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun loadMyGames() {
        scope.launch {
            // The whole list is replaced with the server's result, and a failure keeps the old
            // list.
            runAction { ApiClient.myGames(godIdState.longValue) }
                .onSuccess { myGamesState.value = it }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun deleteGame(game: MyGame) {
        // When the exception has no message, this method falls back to a fixed text, while the
        // other methods store an empty string.
        scope.launch {
            // Unlike openGame and loadMyGames, deletion sends the manager id and pin rather than
            // the god id.
            runAction { ApiClient.deleteGamePermanently(managerIdState.value, managerPinState.value, game.id) }
                .onSuccess {
                    // The open game is cleared only when it is the one deleted. The screen itself
                    // is not changed here.
                    if (currentGameState.value?.gameId == game.id) {
                        currentGameState.value = null
                    }
                    // For example, ids 3, 5 and 7 with game 5 deleted leave 3 and 7. The list is
                    // filtered locally, not fetched again.
                    myGamesState.value = myGamesState.value.filterNot { it.id == game.id }
                    // The success notice is written to the same slot that the failure paths use
                    // for error text.
                    globalErrorState.value = "Игра удалена"
                }
                .onFailure { globalErrorState.value = it.message ?: "Не удалось удалить игру" }
        }
    }

}
