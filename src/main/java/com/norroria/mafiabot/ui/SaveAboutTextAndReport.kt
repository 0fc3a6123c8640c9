/*
 * Saves the about text on the server with the manager's credentials, then mirrors it into local
 * state and posts a status message.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun saveAboutTextAndReport(
    text: String,
    managerIdState: MutableState<Long>,
    managerPinState: MutableState<String>,
    aboutTextState: MutableState<String>,
    globalErrorState: MutableState<String?>,
) {
    val managerId = managerIdState.value
    val managerPin = managerPinState.value
    ApiClient.saveAboutText(managerId, managerPin, text)
        .onSuccess {
            // aboutTextState changes only after the server accepts the text, so a failed save
            // leaves the previous value in place.
            aboutTextState.value = text
            globalErrorState.value = "متن درباره ذخیره شد"
        }
        .onFailure { err ->
            globalErrorState.value = err.message ?: "خطا در ذخیره متن"
        }
}
