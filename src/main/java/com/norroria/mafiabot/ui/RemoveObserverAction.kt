/*
 * Removes a user from the observers via ApiClient, authenticated with the manager id and PIN read
 * from state when called.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.Observer
import kotlinx.coroutines.CoroutineScope

internal suspend fun removeObserverAction(
    id: Long,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scope: CoroutineScope,
    observers: MutableState<List<Observer>>,
    globalError: MutableState<String?>
) {
    ApiClient.removeObserver(
        managerId = managerId.value,
        managerPin = managerPin.value,
        userId = id
    ).onSuccess {
        // Only after a successful removal is refreshObservers called, with the same scope and
        // state holders.
        refreshObservers(scope, managerId, managerPin, observers, globalError)
    }.onFailure {
        globalError.value = it.message ?: "خطا"
    }
}
