/*
 * Sends an image for an existing scenario, identified by its id, as the b64 string and mime value.
 * On success it calls refreshScenarios. On failure it writes the message, or a fixed fallback,
 * into the global error state.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameScenario
import kotlinx.coroutines.launch

internal fun saveScenarioImageAction(
    scenario: GameScenario,
    b64: String,
    mime: String,
    managerIdState: androidx.compose.runtime.MutableState<Long>,
    managerPinState: androidx.compose.runtime.MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    scenariosState: androidx.compose.runtime.MutableState<List<GameScenario>>,
    globalErrorState: androidx.compose.runtime.MutableState<String?>
) = scope.launch {
    // The b64 and mime values are forwarded unchanged; this action does no checking of either.
    ApiClient.saveScenarioImage(
        managerIdState.value, managerPinState.value, scenario.id, b64, mime
    ).onSuccess { refreshScenarios(scope, managerIdState, managerPinState, scenariosState, globalErrorState) }
        .onFailure { globalErrorState.value = it.message ?: "خطا در ذخیره عکس سناریو" }
}
