package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult

// Ends the game through the API with "city" and reports success or the error message.
suspend fun endGameCity(
    godId: Long, game: GameStateResult,
    onFinished: () -> Unit,
    onError: (String) -> Unit
) {
    // This always reports the city as winner. A failure with no message falls back to fixed text.
    ApiClient.endGame(godId, game.gameId, "city")
        .onSuccess { onFinished() }
        .onFailure { onError(it.message ?: "خطا") }
}
