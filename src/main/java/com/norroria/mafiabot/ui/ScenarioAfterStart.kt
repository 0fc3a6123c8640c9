/*
 * After a game is created, loads that game's state for the current god id and either opens the
 * game detail screen with it or sets the global error.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.CreateGameResult
import com.norroria.mafiabot.data.GameStateResult

internal suspend fun scenarioAfterStart(
    created: CreateGameResult,
    godId: MutableLongState,
    currentGame: MutableState<GameStateResult?>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>
) {
    val result = ApiClient.gameState(godId.longValue, created.gameId)
    result.onSuccess { currentGame.value = it; screen.value = Screen.GAME_DETAIL }
    // On failure the screen and current game stay as they were, and a null message falls back to a
    // fixed text.
    result.onFailure { globalError.value = it.message ?: "خطا در دریافت بازی" }
}
