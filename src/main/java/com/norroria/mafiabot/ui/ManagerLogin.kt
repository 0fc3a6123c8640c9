/*
 * Checks a manager id and pin with the API, then either passes the id, the pin and the super-god
 * flag to the callback or sets an error text.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient

suspend fun managerLogin(
    id: Long,
    pin: MutableState<String>,
    onSuccess: (Long, String, Boolean) -> Unit,
    error: MutableState<String>,
    busy: MutableState<Boolean>
) {
    val result = ApiClient.managerLogin(id, pin.value)
    result.onSuccess { onSuccess(id, pin.value, it.isSuperGod) }
    if (result.isFailure) error.value = "دسترسی نامعتبر"
    // Busy is cleared after either outcome.
    busy.value = false
}
