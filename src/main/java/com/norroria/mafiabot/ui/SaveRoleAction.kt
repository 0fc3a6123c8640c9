/*
 * Saves a role through the API with the current manager credentials; on success it reloads the
 * role list and switches to the role manager screen.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveRoleAction(
    role: GameRole,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scope: CoroutineScope,
    managerRoles: MutableState<List<GameRole>>,
    globalError: MutableState<String?>,
    screen: MutableState<Screen>,
) {
    ApiClient.saveRole(managerId.value, managerPin.value, role)
        .onSuccess {
            refreshManagerRoles(scope, managerId, managerPin, managerRoles, globalError)
            screen.value = Screen.ROLE_MANAGER
        }
        .onFailure { globalError.value = it.message ?: "خطا در ذخیره نقش" }
}
