/*
 * Sets a scenario's active flag on the server inside a launched coroutine. It follows the same
 * pattern as the delete and image actions: refreshScenarios on success, the global error state on
 * failure.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameScenario
import kotlinx.coroutines.launch

internal fun toggleScenarioAction(
    scenario: GameScenario,
    active: Boolean,
    managerIdState: androidx.compose.runtime.MutableState<Long>,
    managerPinState: androidx.compose.runtime.MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    scenariosState: androidx.compose.runtime.MutableState<List<GameScenario>>,
    globalErrorState: androidx.compose.runtime.MutableState<String?>
) = scope.launch {
    // The new state comes from the active argument rather than from flipping a stored value, so
    // repeated calls with the same flag send the same request.
    ApiClient.toggleScenario(managerIdState.value, managerPinState.value, scenario.id, active)
        .onSuccess { refreshScenarios(scope, managerIdState, managerPinState, scenariosState, globalErrorState) }
        .onFailure { globalErrorState.value = it.message ?: "خطا در تغییر وضعیت سناریو" }
}
