/*
 * Changes the settings password via ApiClient using the manager id and the entered current
 * password; the stored manager PIN is not sent.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun changePasswordAction(
    currentPassword: String,
    newPassword: String,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    globalError: MutableState<String?>,
    screen: MutableState<Screen>
) {
    ApiClient.changeSettingsPassword(
        managerId = managerId.value,
        currentPassword = currentPassword,
        newPassword = newPassword
    ).onSuccess {
        // Keep the stored PIN in sync with the new settings password.
        managerPin.value = newPassword
        globalError.value = "پسورد تنظیمات تغییر کرد"
        // Only success navigates back; on failure the screen stays and only the error text
        // changes.
        screen.value = Screen.SETTINGS_HOME
    }.onFailure {
        globalError.value = it.message ?: "خطا"
    }
}
