/*
 * Asks the server to lower a waiting game's player capacity by one, then copies the server's
 * answer into Compose state and recomputes whether the lobby is full.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer

internal suspend fun decrementWaitingCapacity(
    godId: Long,
    id: Int,
    lobbyCapacity: MutableIntState,
    joinedPlayers: MutableState<List<GamePlayer>>,
    gameStatus: MutableState<String>,
    error: MutableState<String?>,
    updatingCapacity: MutableState<Boolean>
) {
    // Sends the current local capacity minus one, but the capacity the server returns is what gets
    // stored, so the stored value may differ from the one requested.
    ApiClient.updateWaitingGameCapacity(godId, id, lobbyCapacity.intValue - 1)
        .onSuccess { capacity ->
            lobbyCapacity.intValue = capacity
            // For example, 5 joined players with a returned capacity of 5 gives "full", while a
            // capacity of 6 gives "waiting".
            gameStatus.value = if (joinedPlayers.value.size >= capacity) "full" else "waiting"
        }.onFailure { throwable ->
            error.value = throwable.message ?: "\u062e\u0637\u0627 \u062f\u0631 \u06a9\u0627\u0647\u0634 \u062a\u0639\u062f\u0627\u062f \u0628\u0627\u0632\u06cc\u06a9\u0646\u0627\u0646"
        }
    // Runs after both success and failure, so the caller's in-progress flag resets once the
    // request returns.
    updatingCapacity.value = false
}
