package com.norroria.mafiabot.data

import org.json.JSONObject

object ApiClient {
    suspend fun deleteScenario(
        telegramId: Long,
        pin: String,
        scenarioId: Int,
    ) = runCatching {
        call(
            "delete_scenario",
            JSONObject().put("telegram_id", telegramId).put("pin", pin).put("scenario_id", scenarioId),
        )
        // The response is dropped. Success only means call did not throw.
        Unit
    }

    suspend fun getAboutText(): Result<String> = runCatching {
        val response = call("get_about", JSONObject())
        // A missing "text" yields an empty string, not a failure.
        response.optString("text", "")
    }

    suspend fun saveAboutText(
        telegramId: Long,
        pin: String,
        text: String,
    ) = runCatching {
        call(
            "save_about",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("text", text),
        )
        Unit
    }

    suspend fun roleEditorLogin(code: String): Result<Long> = runCatching {
        val response = call("role_editor_login", JSONObject().put("code", code))
        // getLong throws if "telegram_id" is absent, giving a failed Result.
        response.getLong("telegram_id")
    }

    suspend fun settingsLogin(
        telegramId: Long,
        password: String,
    ) = runCatching {
        // The password goes under the "pin" key, like the other calls.
        call(
            "settings_login",
            JSONObject().put("telegram_id", telegramId).put("pin", password),
        )
        Unit
    }

    suspend fun requestSettingsPasswordReset(email: String) = runCatching {
        call("request_settings_reset", JSONObject().put("email", email))
        Unit
    }

    suspend fun managerLogin(
        telegramId: Long,
        pin: String,
    ): Result<ManagerLoginResult> = runCatching {
        val response = call(
            "manager_login",
            JSONObject().put("telegram_id", telegramId).put("pin", pin),
        )
        // A missing "is_supergod" reads as false, so only an explicit true grants it.
        ManagerLoginResult(isSuperGod = response.optBoolean("is_supergod", false))
    }

    suspend fun listRoles(
        telegramId: Long,
        pin: String,
    ): Result<List<GameRole>> = runCatching {
        val response = call(
            "list_roles",
            JSONObject().put("telegram_id", telegramId).put("pin", pin),
        )
        // Without a "roles" array this fails rather than returning an empty list.
        parseRoles(response.getJSONArray("roles"))
    }

}
