/*
 * Removes a player from a waiting game through ApiClient in two overloads: one reports through
 * callbacks, the other writes the returned player list, the status and any error into Compose
 * state.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult

internal suspend fun removeWaitingPlayer(
    godId: Long,
    game: GameStateResult,
    player: GamePlayer,
    onRefresh: () -> Unit,
    onError: (String) -> Unit
) {
    val result = ApiClient.removeWaitingPlayer(godId, game.gameId, player.id)
    result.onSuccess { onRefresh() }
    result.onFailure {
        // A fixed fallback text is used when the exception has no message.
        onError(it.message ?: "خطا در حذف بازیکن")
    }
}

internal suspend fun removeWaitingPlayer(
    godId: Long,
    id: Int,
    player: GamePlayer,
    joinedPlayers: MutableState<List<GamePlayer>>,
    gameStatus: MutableState<String>,
    error: MutableState<String?>
) {
    // On success the returned list replaces joinedPlayers and the status is reset to "waiting". On
    // failure only error is set, so the player list is left as it was.
    ApiClient.removeWaitingPlayer(godId, id, player.id)
        .onSuccess { updated ->
            joinedPlayers.value = updated
            gameStatus.value = "waiting"
        }
        .onFailure { error.value = it.message ?: "\u062e\u0637\u0627 \u062f\u0631 \u062d\u0630\u0641 \u0628\u0627\u0632\u06cc\u06a9\u0646" }
}
