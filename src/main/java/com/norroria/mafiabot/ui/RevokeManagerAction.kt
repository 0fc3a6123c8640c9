/*
 * Revokes role-manager access for the given id using the current manager's credentials; success
 * and failure text both land in globalError, with a fallback when the exception has no message.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

internal suspend fun revokeManagerAction(
    id: Long,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    globalError: MutableState<String?>,
) {
    ApiClient.revokeRoleManager(managerId.value, managerPin.value, id)
        .onSuccess { globalError.value = "دسترسی حذف شد" }
        .onFailure { globalError.value = it.message ?: "خطا" }
}
