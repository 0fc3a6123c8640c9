package com.norroria.mafiabot.ui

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
    // Removes by player id within this game; refresh runs only on success, otherwise onError gets
    // the message or a fallback.
    val result = ApiClient.removeWaitingPlayer(godId, game.gameId, player.id)
    result.onSuccess { onRefresh() }
    result.onFailure {
        onError(it.message ?: "خطا در حذف بازیکن")
    }
}
