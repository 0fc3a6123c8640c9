/*
 * Ends the game through ApiClient.endGame with the string "mafia", then calls onFinished or
 * onError with a message.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult

internal suspend fun endGameMafia(
    godId: Long,
    game: GameStateResult,
    onFinished: () -> Unit,
    onError: (String) -> Unit
) {
    val result = ApiClient.endGame(godId, game.gameId, "mafia")
    result.onSuccess { onFinished() }
    result.onFailure { onError(it.message ?: "خطا") }
}
