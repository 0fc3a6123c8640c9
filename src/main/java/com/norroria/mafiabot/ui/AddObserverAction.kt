/*
 * Adds a user as an observer via ApiClient, authenticated by the manager id and PIN read from
 * Compose state at call time.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.Observer
import kotlinx.coroutines.CoroutineScope

internal suspend fun addObserverAction(
    id: Long,
    label: String,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scope: CoroutineScope,
    observers: MutableState<List<Observer>>,
    globalError: MutableState<String?>
) {
    ApiClient.addObserver(
        managerId = managerId.value,
        managerPin = managerPin.value,
        userId = id,
        label = label
    ).onSuccess {
        // Runs only on success; refreshObservers gets the same scope, credentials and error
        // holder.
        refreshObservers(scope, managerId, managerPin, observers, globalError)
    }.onFailure {
        globalError.value = it.message ?: "خطا"
    }
}
