/*
 * Sets a role's active flag on the server inside a launched coroutine. On success it calls
 * refreshManagerRoles with the manager roles state; on failure it stores the error in the global
 * error state.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import kotlinx.coroutines.launch

internal fun toggleRoleAction(
    role: GameRole,
    active: Boolean,
    managerIdState: androidx.compose.runtime.MutableState<Long>,
    managerPinState: androidx.compose.runtime.MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    managerRolesState: androidx.compose.runtime.MutableState<List<GameRole>>,
    globalErrorState: androidx.compose.runtime.MutableState<String?>
) = scope.launch {
    // Only the role id and the requested flag are sent. A failure without a message sets a short
    // generic text.
    ApiClient.toggleRole(managerIdState.value, managerPinState.value, role.id, active)
        .onSuccess { refreshManagerRoles(scope, managerIdState, managerPinState, managerRolesState, globalErrorState) }
        .onFailure { globalErrorState.value = it.message ?: "خطا" }
}
