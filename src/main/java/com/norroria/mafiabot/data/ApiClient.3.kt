package com.norroria.mafiabot.data

import org.json.JSONObject

object ApiClient {
    suspend fun getActiveRoles(): Result<List<GameRole>> = runCatching {
        // getJSONArray throws if "roles" is absent, which runCatching turns into a failed Result.
        val arr = call("active_roles", JSONObject()).getJSONArray("roles")
        parseRoles(arr)
    }

    suspend fun getActiveScenarios(): Result<List<GameScenario>> = runCatching {
        val arr = call("active_scenarios", JSONObject()).getJSONArray("scenarios")
        parseScenarios(arr)
    }

    suspend fun listScenarios(telegramId: Long, pin: String): Result<List<GameScenario>> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
        val arr = call("list_scenarios", payload).getJSONArray("scenarios")
        parseScenarios(arr)
    }

    suspend fun saveScenario(
        telegramId: Long,
        pin: String,
        scenario: GameScenario,
        roles: Map<Int, Int>
    ): Result<Int> = runCatching {
        // 1. Сначала фильтруем нулевые количества
        val validRoles = roles.filter { it.value > 0 }
        // 2. Потом используем валидные роли для заполнения JSON
        val rolesJson = JSONObject().apply {
            // JSON object keys must be strings, so role ids are stringified, e.g. 7 → "7".
            validRoles.forEach { (roleId, qty) ->
                put(roleId.toString(), qty)
            }
        }
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("scenario_id", scenario.id)
            .put("name", scenario.name)
            .put("capacity", scenario.capacity)
            .put("roles", rolesJson)
            .put("description", scenario.description)

        val multiJson = JSONObject().apply {
            // Unlike roles, multi counts are sent unfiltered, including zeros, and an empty object
            // is always sent.
            scenario.multi.forEach { (rid, c) -> put(rid.toString(), c) }
        }
        payload.put("multi", multiJson)

        // An unparsable cfg is silently left out of the payload
        if (scenario.cfg.isNotBlank()) {
            runCatching { payload.put("cfg", JSONObject(scenario.cfg)) }
        }

        val json = call("save_scenario", payload)
        // getInt throws if the response lacks "scenario_id", so the save is reported as a failure
        // even though the request went through.
        json.getInt("scenario_id")
    }

    suspend fun deleteRole(telegramId: Long, pin: String, roleId: Int): Result<Unit> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin).put("role_id", roleId)
        // The response body is ignored; success only means call did not throw.
        call("delete_role", payload)
        Unit
    }

    suspend fun toggleScenario(
        telegramId: Long,
        pin: String,
        scenarioId: Int,
        active: Boolean
    ): Result<Unit> = runCatching {
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("scenario_id", scenarioId)
            .put("active", active)
        call("toggle_scenario", payload)
        Unit
    }

    suspend fun saveScenarioImage(
        telegramId: Long,
        pin: String,
        scenarioId: Int,
        imageBase64: String,
        imageMime: String
    ): Result<String> = runCatching {
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("scenario_id", scenarioId)
            .put("image_base64", imageBase64)
            .put("image_mime", imageMime)
        val json = call("save_scenario_image", payload)
        // A missing "image_url" yields an empty string instead of a failure, so callers must check
        // for an empty result.
        json.optString("image_url", "")
    }

}
