/*
 * Deletes a scenario by its id through ApiClient inside a launched coroutine. On success it calls
 * refreshScenarios with the same shared states; on failure it writes the error into the global
 * error state.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameScenario
import kotlinx.coroutines.launch

internal fun deleteScenarioAction(
    scenario: GameScenario,
    managerIdState: androidx.compose.runtime.MutableState<Long>,
    managerPinState: androidx.compose.runtime.MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    scenariosState: androidx.compose.runtime.MutableState<List<GameScenario>>,
    globalErrorState: androidx.compose.runtime.MutableState<String?>
) = scope.launch {
    // The id and PIN are read when the coroutine runs, not when the action is created. A failure
    // whose message is null falls back to a fixed text.
    ApiClient.deleteScenario(managerIdState.value, managerPinState.value, scenario.id)
        .onSuccess { refreshScenarios(scope, managerIdState, managerPinState, scenariosState, globalErrorState) }
        .onFailure { globalErrorState.value = it.message ?: "خطا در حذف سناریو" }
}
