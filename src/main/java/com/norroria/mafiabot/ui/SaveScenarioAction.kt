/*
 * Saves a scenario together with its role counts through ApiClient inside a launched coroutine. On
 * success it calls refreshScenarios and then sets the screen to the scenario manager. On failure
 * it sets the global error and leaves the screen unchanged.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameScenario
import kotlinx.coroutines.launch

/**
 * Returns the Job of the launched coroutine, so a caller may track or cancel the save.
 */
internal fun saveScenarioAction(
    scenario: GameScenario,
    roleCounts: Map<Int, Int>,
    managerIdState: androidx.compose.runtime.MutableState<Long>,
    managerPinState: androidx.compose.runtime.MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    scenariosState: androidx.compose.runtime.MutableState<List<GameScenario>>,
    globalErrorState: androidx.compose.runtime.MutableState<String?>,
    screenState: androidx.compose.runtime.MutableState<Screen>
) = scope.launch {
    ApiClient.saveScenario(
        managerIdState.value, managerPinState.value, scenario, roleCounts
    ).onSuccess {
        refreshScenarios(scope, managerIdState, managerPinState, scenariosState, globalErrorState)
        screenState.value = Screen.SCENARIO_MANAGER
    }.onFailure { globalErrorState.value = it.message ?: "خطا در ذخیره سناریو" }
}
