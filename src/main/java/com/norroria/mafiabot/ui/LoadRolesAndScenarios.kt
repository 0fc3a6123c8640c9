/*
 * Fetches the manager's roles and then scenarios with the stored id and PIN, fills the state
 * lists, then switches to the role and scenario hub.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario

internal suspend fun loadRolesAndScenarios(
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    scenarios: MutableState<List<GameScenario>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>,
) {
    // The hub opens once roles load, whether or not the scenarios load too.
    ApiClient.listRoles(managerId.value, managerPin.value)
        .onSuccess {
            // Scenarios are requested only after roles succeed, and a failed scenario call is
            // ignored, so the previous scenario list stays.
            managerRoles.value = it; ApiClient.listScenarios(managerId.value, managerPin.value).onSuccess { sc -> scenarios.value = sc }; screen.value = Screen.ROLE_SCENARIO_HUB
        }
        .onFailure { globalError.value = it.message ?: "کد نامعتبر است" }
}
