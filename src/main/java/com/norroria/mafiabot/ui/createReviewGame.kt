/*
 * Creates a game on the server, from a scenario when one is given or else from a player count and
 * chosen role counts, and copies the returned id, code and capacity into Compose state. Preset
 * manual names are registered right after creation and mark the lobby full; without them the lobby
 * waits for players with an empty list. Failures from either call go to error.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameScenario

internal suspend fun createReviewGame(
    scenario: GameScenario?,
    godId: Long,
    players: Int,
    chosen: Map<String, Int>,
    presetManualNames: List<String>,
    gameId: MutableState<Int?>,
    code: MutableState<String>,
    lobbyCapacity: MutableIntState,
    playerEntryMode: MutableState<String>,
    joinedPlayers: MutableState<List<GamePlayer>>,
    gameStatus: MutableState<String>,
    error: MutableState<String?>,
    creating: MutableState<Boolean>,
) {
    (
        if (scenario != null) ApiClient.createScenarioGame(godId, scenario.id)
        else ApiClient.createOnlineGame(godId, players, chosen)
    ).onSuccess { game ->
        gameId.value = game.gameId
        code.value = game.code
        lobbyCapacity.intValue = game.capacity
        // An empty name list means players join through telegram, so the joined list is reset and
        // the game waits.
        if (presetManualNames.isEmpty()) {
            playerEntryMode.value = "telegram"
            joinedPlayers.value = emptyList()
            gameStatus.value = "waiting"
        } else {
            playerEntryMode.value = "manual"
            // This call needs the new game's id, so it runs only after creation succeeds; if it
            // fails, the game still exists but status is not set to full.
            ApiClient.setManualPlayers(godId, game.gameId, presetManualNames)
                .onSuccess {
                    joinedPlayers.value = it
                    gameStatus.value = "full"
                }
                .onFailure { error.value = it.message ?: "خطا در ثبت بازیکنان" }
        }
    }.onFailure { error.value = it.message ?: "خطا در ساخت بازی" }
    // Runs after the result handlers whether creation succeeded or failed, so the caller can leave
    // its creating state.
    creating.value = false
}
