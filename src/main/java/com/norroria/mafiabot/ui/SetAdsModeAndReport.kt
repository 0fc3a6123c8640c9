/*
 * Sends a new ads mode to the server with the manager's credentials and mirrors it locally when
 * accepted.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun setAdsModeAndReport(
    mode: String,
    managerIdState: MutableState<Long>,
    managerPinState: MutableState<String>,
    adsModeState: MutableState<String>,
    globalErrorState: MutableState<String?>,
) {
    val managerId = managerIdState.value
    val managerPin = managerPinState.value
    ApiClient.setAdsMode(managerId, managerPin, mode)
        .onSuccess { adsModeState.value = mode }
        .onFailure { err -> globalErrorState.value = err.message ?: "خطا" }
}
