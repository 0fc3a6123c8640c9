/*
 * Ends the game through ApiClient.endGame with the string "independent", then calls onFinished on
 * success or onError with a message.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult

internal suspend fun endGameIndependent(
    godId: Long,
    game: GameStateResult,
    onFinished: () -> Unit,
    onError: (String) -> Unit
) {
    val result = ApiClient.endGame(godId, game.gameId, "independent")
    result.onSuccess { onFinished() }
    result.onFailure { onError(it.message ?: "خطا") }
}
