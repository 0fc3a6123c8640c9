/*
 * Starts a game through ApiClient and, in manual mode when the response sets needsConfirmation,
 * confirms the prepared game before refreshing.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult

internal suspend fun startGameAction(
    godId: Long,
    game: GameStateResult,
    manualMode: Boolean,
    onRefresh: () -> Unit,
    onError: (String) -> Unit
) {
    val start = ApiClient.startGame(godId, game.gameId)
    start.onSuccess { res ->
        if (manualMode && res.needsConfirmation) {
            // A confirm failure reports its own message and skips onRefresh. A start failure never
            // reaches this step.
            val confirm = ApiClient.confirmPreparedGame(godId, game.gameId)
            confirm.onSuccess { onRefresh() }
            confirm.onFailure { onError(it.message ?: "خطا در آماده\u200cسازی نقش\u200cها") }
        } else {
            onRefresh()
        }
    }
    start.onFailure { onError(it.message ?: "خطا در شروع بازی") }
}
