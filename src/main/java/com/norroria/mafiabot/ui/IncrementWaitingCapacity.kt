/*
 * Asks the server to raise a waiting game's player capacity by one, then copies the confirmed
 * value into Compose state and recomputes whether the lobby is full.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer

internal suspend fun incrementWaitingCapacity(
    godId: Long,
    id: Int,
    lobbyCapacity: MutableIntState,
    joinedPlayers: MutableState<List<GamePlayer>>,
    gameStatus: MutableState<String>,
    error: MutableState<String?>,
    updatingCapacity: MutableState<Boolean>
) {
    // Sends the current capacity plus one, and on success the server's returned capacity
    // overwrites the local one.
    ApiClient.updateWaitingGameCapacity(godId, id, lobbyCapacity.intValue + 1)
        .onSuccess { capacity ->
            lobbyCapacity.intValue = capacity
            // The lobby is full once joined players reach or exceed capacity: 4 players with
            // capacity 4 gives "full", and with capacity 5 gives "waiting".
            gameStatus.value = if (joinedPlayers.value.size >= capacity) "full" else "waiting"
        }.onFailure { throwable ->
            error.value = throwable.message ?: "\u062e\u0637\u0627 \u062f\u0631 \u0627\u0641\u0632\u0627\u06cc\u0634 \u062a\u0639\u062f\u0627\u062f \u0628\u0627\u0632\u06cc\u06a9\u0646\u0627\u0646"
        }
    // Reset after either outcome so capacity changes can be made again.
    updatingCapacity.value = false
}
