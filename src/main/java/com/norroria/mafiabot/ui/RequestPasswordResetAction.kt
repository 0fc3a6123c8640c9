/*
 * Requests a settings password reset for an email via ApiClient; success and failure both write a
 * message into the shared error state.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun requestPasswordResetAction(
    email: String,
    globalError: MutableState<String?>
) {
    ApiClient.requestSettingsPasswordReset(email = email).onSuccess {
        globalError.value = "اگر ایمیل مجاز باشد، لینک تغییر پسورد ارسال شد"
    }.onFailure {
        globalError.value = it.message ?: "خطا در ارسال لینک"
    }
}
