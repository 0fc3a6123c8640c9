/*
 * Starts the game through the API and, on success, either confirms the prepared roles at once or
 * records the resulting status, then reports the id through done.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun startReviewGame(
    godId: Long,
    id: Int,
    done: (Int) -> Unit,
    playerEntryMode: MutableState<String>,
    gameStatus: MutableState<String>,
    error: MutableState<String?>,
    startingGame: MutableState<Boolean>
) {
    ApiClient.startGame(godId, id).onSuccess { result ->
        if (playerEntryMode.value == "manual" && result.needsConfirmation) {
            ApiClient.confirmPreparedGame(godId, id)
                .onSuccess {
                    gameStatus.value = "started"
                    done(id)
                }
                .onFailure { error.value = it.message ?: "خطا در آماده‌سازی نقش‌ها" }
        } else {
            gameStatus.value = if (result.needsConfirmation) "prepared" else "started"
            done(id)
        }
    }.onFailure { error.value = it.message ?: "خطا در اجرای بازی" }
    // This runs after both success and failure and clears the busy flag that the button label
    // reads; on failure only error is set and done is not called.
    startingGame.value = false
}
