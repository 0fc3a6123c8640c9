/*
 * Asks ApiClient to confirm the prepared game for this god and game id, then calls onRefresh on
 * success or onError with a message.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult

internal suspend fun confirmPreparedGame(
    godId: Long,
    game: GameStateResult,
    onRefresh: () -> Unit,
    onError: (String) -> Unit
) {
    val result = ApiClient.confirmPreparedGame(godId, game.gameId)
    result.onSuccess { onRefresh() }
    result.onFailure { onError(it.message ?: "خطا در ارسال نقش\u200cها") }
}
