package com.norroria.mafiabot.data

import org.json.JSONObject

object ApiClient {
    /**
     * Volatile so that a value written on another thread is seen by the next createOnlineGame
     * call.
     */
    @Volatile
    private var pendingCustomMulti: Map<String, Int> = emptyMap()
    @Volatile
    private var pendingCustomCfg: String = ""

    /**
     * Сохраняет рекламу на бэкенд: слот, подпись, флаги показа и период,
     * плюс картинку (image_base64 / image_mime), если она передана.
     */
    suspend fun saveAd(
        telegramId: Long, pin: String, ad: AdConfig,
        imageBase64: String?, imageMime: String?,
    ): Result<Unit> = runCatching {
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("slot", ad.slot)
            .put("caption", ad.caption)
            .put("active", ad.active)
            .put("at_join", ad.atJoin)
            .put("at_role", ad.atRole)
            .put("at_end", ad.atEnd)
            .put("at_home", ad.atHome)
            .put("starts_at", ad.startsAt)
            .put("ends_at", ad.endsAt)
        // Blank image values leave the keys out of the request entirely.
        if (!imageBase64.isNullOrBlank()) payload.put("image_base64", imageBase64)
        if (!imageMime.isNullOrBlank()) payload.put("image_mime", imageMime)
        call("save_ad", payload)
        Unit
    }

    /** Удаляет рекламу из слота на бэкенде. */
    suspend fun deleteAd(telegramId: Long, pin: String, slot: Int): Result<Unit> = runCatching {
        call("delete_ad", JSONObject()
            .put("telegram_id", telegramId).put("pin", pin).put("slot", slot))
        Unit
    }

    /** Создаёт онлайн-игру по сценарию на бэкенде. */
    suspend fun createScenarioGame(telegramId: Long, scenarioId: Int): Result<CreateGameResult> = runCatching {
        val p = JSONObject().put("telegram_id", telegramId).put("scenario_id", scenarioId)
        val r = call("create_game", p)
        CreateGameResult(
            gameId = r.getInt("game_id"), code = r.getString("code"),
            capacity = r.getInt("capacity"), selectedRoles = r.getInt("selected_roles"),
            autoCitizens = r.getInt("auto_citizens"), gameToken = r.optString("game_token", ""),
        )
    }

    /**
     * Создаёт онлайн-игру с кастомными ролями на бэкенде.
     * Роли с нулевым количеством не отправляются; отложенные настройки
     * (multi, cfg) добавляются, если заданы. Неразборчивый cfg пропускается.
     */
    suspend fun createOnlineGame(
        telegramId: Long,
        capacity: Int,
        roles: Map<String, Int>,
    ): Result<CreateGameResult> = runCatching {
        val rolesObj = JSONObject()
        // Zero or negative counts are left out; if every count is zero, an empty roles object is
        // sent.
        val nonEmpty = roles.filter { it.value > 0 }
        nonEmpty.forEach { (type, count) -> rolesObj.put(type, count) }
        val p = JSONObject()
            .put("telegram_id", telegramId)
            .put("capacity", capacity)
            .put("roles", rolesObj)
        // The pending multi and cfg values are never cleared here, so every later createOnlineGame
        // call sends them again.
        if (pendingCustomMulti.isNotEmpty()) {
            val m = JSONObject(); pendingCustomMulti.forEach { (t, c) -> m.put(t, c) }
            p.put("multi", m)
        }
        if (pendingCustomCfg.isNotBlank()) {
            // A cfg string that is not valid JSON is silently dropped here, and the game is still
            // created without it.
            runCatching { p.put("cfg", JSONObject(pendingCustomCfg)) }
        }
        val r = call("create_game", p)
        // A missing game_id, code, capacity, selected_roles or auto_citizens throws, and
        // runCatching turns that into a failed Result. A missing game_token becomes an empty
        // string.
        CreateGameResult(
            gameId = r.getInt("game_id"), code = r.getString("code"),
            capacity = r.getInt("capacity"), selectedRoles = r.getInt("selected_roles"),
            autoCitizens = r.getInt("auto_citizens"), gameToken = r.optString("game_token", ""),
        )
    }

    /** Мои игры. */
    suspend fun myGames(telegramId: Long): Result<List<MyGame>> = runCatching {
        val r = call("my_games", JSONObject().put("telegram_id", telegramId))
        val arr = r.getJSONArray("games")
        // Missing created_at becomes an empty string, and a missing player_count becomes 0.
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            MyGame(
                gameId = o.getInt("id"), code = o.getString("code"),
                capacity = o.getInt("capacity"), status = o.getString("status"),
                createdAt = o.optString("created_at", ""),
                playerCount = o.optInt("player_count", 0),
            )
        }
    }

}
