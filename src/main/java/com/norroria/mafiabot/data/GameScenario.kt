package com.norroria.mafiabot.data

/**
 * Optional fields default to an active scenario with an empty image, description, cfg and multi
 * map.
 */
data class GameScenario(
    val id: Int, // Unique ID
    val name: String,

    val capacity: Int,      // Total Players
    val selectedRoles: Int, // Manually chosen roles
    val autoCitizens: Int,  // Citizens auto-added to fill
    val roles: List<ScenarioRole>,
    val active: Boolean = true,
    val imageUrl: String = "",
    val description: String = "",
    val multi: Map<Int, Int> = emptyMap(),
    val cfg: String = ""
)
