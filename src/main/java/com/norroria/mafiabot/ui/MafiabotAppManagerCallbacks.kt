package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.HomeBannerConfig
import com.norroria.mafiabot.data.MyGame
import com.norroria.mafiabot.data.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    private val tutorialErrorState: MutableState<String>,
    private val tutorialScenariosState: MutableState<List<GameScenario>>,
    private val aboutTextState: MutableState<String>,
    private val globalErrorState: MutableState<String>,
    private val aboutReturnScreenState: MutableState<Screen>,
    private val openGameDeletionState: MutableState<Boolean>,
    private val tutorialSelectedState: MutableState<GameScenario>,
    private val loadingState: MutableState<Boolean>,
    private val godIdState: MutableLongState,
    private val myGamesState: MutableState<List<MyGame>>,
    private val manualFlowState: MutableState<Boolean>,
    private val activeRolesState: MutableState<List<GameRole>>,
    private val selectedScenarioState: MutableState<GameScenario>,
    private val scenariosState: MutableState<List<GameScenario>>,
    private val playersState: MutableIntState,
    private val currentGameState: MutableState<GameStateResult>,
    private val gameDeletionReturnScreenState: MutableState<Screen>,
    private val managerIdState: MutableState<Long>,
    private val managerPinState: MutableState<String>,
    private val managerRolesState: MutableState<List<GameRole>>,
    private val adsModeState: MutableState<String>,
    private val observersState: MutableState<List<Observer>>,
    private val editingScenarioState: MutableState<GameScenario>,
    private val editingRoleState: MutableState<GameRole>
) {
    // The code is trimmed, and the screen returns to MANAGER only on success. On failure it stays
    // put and the error text is shown.
    private fun updateManagerCode(newCode: String) {
        scope.launch {
            val code = newCode.trim()
            // The id and pin are read inside the coroutine, so a pin changed before this runs is
            // the one sent.
            runAction { ApiClient.updateCode(managerIdState.value, managerPinState.value, code) }
                .onSuccess {
                    // The returned value replaces the stored pin, and every later call in this
                    // class sends managerPinState. If this assignment were skipped, those calls
                    // would send the old value.
                    managerPinState.value = it
                    screenState.value = Screen.MANAGER
                }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun changeManagerPassword(currentPassword: String, newPassword: String) {
        scope.launch {
            runAction { ApiClient.changePassword(managerIdState.value, managerPinState.value, currentPassword, newPassword) }
                .onSuccess {
                    // The server's reply becomes the new pin, just as it does after a code update.
                    managerPinState.value = it
                    screenState.value = Screen.MANAGER
                }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    // Only failures are handled here: success leaves the screen and state unchanged.
    private fun requestPasswordReset(email: String) {
        scope.launch {
            runAction { ApiClient.requestPasswordReset(email) }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun addObserver(id: Long, label: String) {
        scope.launch {
            // The whole list from the server replaces the local one instead of appending, so it
            // matches the server's copy.
            runAction { ApiClient.addObserver(managerIdState.value, managerPinState.value, id, label) }
                .onSuccess { observersState.value = it }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun removeObserver(id: Long) {
        scope.launch {
            runAction { ApiClient.removeObserver(managerIdState.value, managerPinState.value, id) }
                .onSuccess { observersState.value = it }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun saveAboutText(text: String) {
        scope.launch {
            runAction { ApiClient.saveAbout(managerIdState.value, managerPinState.value, text) }
                .onSuccess { aboutTextState.value = it }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun saveAdsMode(mode: String) {
        scope.launch {
            runAction { ApiClient.saveAdsMode(managerIdState.value, managerPinState.value, mode) }
                .onSuccess { adsModeState.value = it.adsMode }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun saveHomeBanner(imageBase64: String, mime: String) {
        scope.launch {
            runAction { ApiClient.saveHomeBanner(managerIdState.value, managerPinState.value, imageBase64, mime) }
                .onSuccess { homeBannerState.value = it }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun removeHomeBanner() {
        scope.launch {
            runAction { ApiClient.removeHomeBanner(managerIdState.value, managerPinState.value) }
                .onSuccess { homeBannerState.value = it }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    // The image and its mime type are optional. The super flag is read when the request is built.
    private fun saveAd(ad: AdConfig, imageBase64: String?, mime: String?) {
        scope.launch {
            runAction {
                ApiClient.saveAd(
                    managerIdState.value,
                    managerPinState.value,
                    ad,
                    imageBase64,
                    mime,
                    managerIsSuperState.value
                )
            }.onSuccess {
                // Ads and adsMode both come from one response and are written together, so both
                // reflect the same reply.
                adsState.value = it.ads
                adsModeState.value = it.adsMode
            }.onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun removeAd(slot: Int) {
        scope.launch {
            runAction {
                ApiClient.removeAd(
                    managerIdState.value,
                    managerPinState.value,
                    slot,
                    managerIsSuperState.value
                )
            }.onSuccess {
                adsState.value = it.ads
                adsModeState.value = it.adsMode
            }.onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun openGame(game: MyGame) {
        scope.launch {
            // This request uses the game's own userId and no pin, not the manager's credentials.
            runAction { ApiClient.myGame(game.userId, game.gameId) }
                .onSuccess {
                    // The god id comes from the returned game, not from the MyGame entry.
                    godIdState.value = it.userId
                    currentGameState.value = it
                    screenState.value = Screen.GAME
                }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun loadMyGames() {
        scope.launch {
            runAction { ApiClient.myGames(managerIdState.value, managerPinState.value) }
                .onSuccess { myGamesState.value = it }
                .onFailure { globalErrorState.value = it.message.orEmpty() }
        }
    }

    private fun deleteGame(game: MyGame) {
        scope.launch {
            runAction { ApiClient.deleteGame(managerIdState.value, managerPinState.value, game.gameId) }
                .onSuccess {
                    // The open game is cleared only when it is the one deleted, so other open
                    // games stay shown.
                    if (currentGameState.value.gameId == game.gameId) {
                        currentGameState.value = AppUtils.emptyGameState()
                    }
                    // The list is filtered locally, not reloaded, so no second request follows a
                    // delete.
                    myGamesState.value = myGamesState.value.filterNot { it.gameId == game.gameId }
                    // The success notice goes through globalErrorState, the same channel used for
                    // errors.
                    globalErrorState.value = "Игра удалена"
                }
                .onFailure { globalErrorState.value = it.message ?: "Не удалось удалить игру" }
        }
    }

}
