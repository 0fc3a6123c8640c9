/*
 * Deletes a role through the API and, on success, reloads the manager's role list; on failure it
 * turns known server error markers into user-facing messages.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteRoleAction(
    role: GameRole,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scope: CoroutineScope,
    managerRoles: MutableState<List<GameRole>>,
    globalError: MutableState<String?>,
) {
    ApiClient.deleteRole(managerId.value, managerPin.value, role.id)
        .onSuccess { refreshManagerRoles(scope, managerId, managerPin, managerRoles, globalError) }
        .onFailure { e ->
            val raw = e.message.orEmpty()
            // Markers are checked in order by substring, so a message holding several gets the
            // first match; a blank or null message gets the generic text, and anything else is
            // shown as received.
            val msg =
                when {
                    raw.contains("role_in_scenario") ->
                        "این نقش در یک سناریو استفاده شده؛ اول آن را از سناریو بردارید."
                    raw.contains("role_in_game") ->
                        "این نقش در یک بازی در حال اجرا استفاده شده و فعلاً حذف نمی‌شود."
                    raw.contains("simple_citizen_reserved") ->
                        "نقش شهروند ساده قابل حذف نیست."
                    raw.isBlank() -> "خطا در حذف نقش"
                    else -> raw
                }
            globalError.value = msg
        }
}
