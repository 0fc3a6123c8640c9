/*
 * Asks ApiClient to begin a cycle for this game, then calls onRefresh on success or passes the
 * failure's message to onError.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult

suspend fun beginCycleRefresh(
    godId: Long,
    game: GameStateResult,
    onRefresh: () -> Unit,
    onError: (String) -> Unit
) {
    ApiClient.beginCycle(godId, game.gameId).onSuccess {
        onRefresh()
    }.onFailure {
        // A fixed fallback text is used when the failure carries no message.
        onError(it.message ?: "خطا")
    }
}
