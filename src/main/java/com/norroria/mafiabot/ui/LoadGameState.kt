/*
 * Fetches a game's current state from the server and, on success, replaces the joined players,
 * capacity and status held in Compose state.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer

internal suspend fun loadGameState(
    godId: Long,
    id: Int,
    joinedPlayers: MutableState<List<GamePlayer>>,
    lobbyCapacity: MutableIntState,
    gameStatus: MutableState<String>,
    error: MutableState<String?>
) {
    // On failure only the error is set, so the three state values keep their previous contents,
    // and a failure with a null message clears any earlier error text.
    ApiClient.gameState(godId, id)
        .onSuccess { state ->
            joinedPlayers.value = state.players
            lobbyCapacity.intValue = state.capacity
            gameStatus.value = state.status
        }
        .onFailure { error.value = it.message }
}
