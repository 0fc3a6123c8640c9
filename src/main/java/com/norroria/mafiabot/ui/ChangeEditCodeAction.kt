/*
 * Asks the API to replace the role-edit code, authenticating with the manager id and PIN read from
 * the shared state.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun changeEditCodeAction(
    newCode: String,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    globalError: MutableState<String?>,
    screen: MutableState<Screen>,
) {
    ApiClient.changeRoleEditCode(managerId.value, managerPin.value, newCode)
        .onSuccess {
            // The success text also goes through globalError, so the same message display shows it
            // just before the screen switches to settings.
            globalError.value = "کد ادیت نقش‌ها تغییر کرد"
            screen.value = Screen.SETTINGS_HOME
        }
        .onFailure { globalError.value = it.message ?: "خطا" }
}
