/*
 * Grants role-manager access to the given id with its PIN, authorised by the current manager's
 * credentials, and reports either outcome through globalError.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun grantManagerAction(
    id: Long,
    pin: String,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    globalError: MutableState<String?>,
) {
    ApiClient.grantRoleManager(managerId.value, managerPin.value, id, pin)
        .onSuccess { globalError.value = "دسترسی ثبت شد" }
        .onFailure { globalError.value = it.message ?: "خطا" }
}
