package com.norroria.mafiabot.data

import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    // return (killed list, messages)
    suspend fun previewNight(
        telegramId: Long,
        gameId: Int,
    ): Result<Pair<List<Int>, List<String>>> =
        try {
            // Any error from the call or from reading the response, including a missing key,
            // becomes a failure Result instead of propagating.
            val json = call(
                action = "night_preview",
                payload = JSONObject().put("telegram_id", telegramId).put("game_id", gameId),
            )

            val ids = json.getJSONArray("killed_player_ids")
            val messages = json.getJSONArray("messages")

            // getInt throws on a non-numeric element, so one bad id fails the whole preview rather
            // than being skipped.
            val list = (0 until ids.length()).map { ids.getInt(it) }
            val msgs = (0 until messages.length()).map { messages.getString(it) }

            Result.success(list to msgs)
        } catch (t: Throwable) {
            Result.failure(t)
        }

    suspend fun resolveNight(
        telegramId: Long,
        gameId: Int,
        killedPlayerIds: List<Int>,
    ): Result<GameRuntimeUpdate> =
        try {
            // Ids are sent in the order given, and an empty list is sent as an empty array.
            val arr = JSONArray()
            killedPlayerIds.forEach { arr.put(it) }

            val json = call(
                action = "resolve_night",
                payload = JSONObject()
                    .put("telegram_id", telegramId)
                    .put("game_id", gameId)
                    .put("killed_player_ids", arr),
            )

            Result.success(parseRuntimeUpdate(json))
        } catch (t: Throwable) {
            Result.failure(t)
        }

    suspend fun endGame(
        telegramId: Long,
        gameId: Int,
        winner: String?,
    ): Result<Unit> =
        try {
            // A null winner is sent as an empty string, so the "winner" key is always present in
            // the payload.
            val json = JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("winner", winner ?: "")

            // The response body is ignored; success only means the call did not throw.
            call(action = "end_game", payload = json)
            Result.success(Unit)
        } catch (t: Throwable) {
            Result.failure(t)
        }

    private fun parseScenarios(arr: JSONArray): List<GameScenario> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)

            // A missing "roles" array gives an empty role list, so selectedRoles then defaults to
            // 0.
            val rolesArr = o.optJSONArray("roles") ?: JSONArray()
            val roles = (0 until rolesArr.length()).map { j ->
                val ro = rolesArr.getJSONObject(j)
                // "role" is required here; without it getJSONObject throws and the whole scenario
                // list fails.
                val roleObj = ro.getJSONObject("role")
                ScenarioRole(
                    role = parseRole(roleObj),
                    qty = ro.optInt("qty", 1),
                )
            }

            // selectedRoles falls back to the sum of role quantities, e.g. qty 2 and 1 give 3. In
            // "multi", keys that are not integers are dropped, e.g. {"3":2,"x":5} gives {3=2}.
            GameScenario(
                id = o.getInt("id"),
                name = o.getString("name"),
                capacity = o.getInt("capacity"),
                selectedRoles = o.optInt("selected_roles", roles.sumOf { it.qty }),
                autoCitizens = o.optInt("auto_citizens", 0),
                roles = roles,
                isActive = o.optBoolean("active", true),
                imageUrl = o.optString("image_url", ""),
                description = o.optString("description", ""),
                multiRules = o.optJSONObject("multi")?.let { obj ->
                    obj.keys().asSequence()
                        .mapNotNull { key -> key.toIntOrNull()?.let { it to obj.optInt(key, 1) } }
                        .toMap()
                } ?: emptyMap(),
                scenarioJson = o.optJSONObject("cfg")?.toString() ?: "",
            )
        }

    private fun parseRole(o: JSONObject): GameRole =
        GameRole(
            id = o.getInt("id"),
            title = o.getString("title"),
            team = o.getString("team"),
            description = o.optString("description", ""),
            isActive = o.optBoolean("active", true),
            hasNightAction = o.optBoolean("has_night_action", false),
            allowsMultipleActions = o.optBoolean("multi_act", false),
            nightActionDescription = o.optString("action_description", ""),
            actionCount = o.optInt("action_count", 1),
            actionKind = o.optString("action_kind", "other"),
            displayOrder = o.optInt("display_order", 0),
            imageUrl = o.optString("image_url", ""),
        )

    private fun parseRoles(arr: JSONArray): List<GameRole> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Field names and defaults match parseRole; a change to one should be made in both.
            GameRole(
                id = o.getInt("id"),
                title = o.getString("title"),
                team = o.getString("team"),
                description = o.optString("description", ""),
                isActive = o.optBoolean("active", true),
                hasNightAction = o.optBoolean("has_night_action", false),
                allowsMultipleActions = o.optBoolean("multi_act", false),
                nightActionDescription = o.optString("action_description", ""),
                actionCount = o.optInt("action_count", 1),
                actionKind = o.optString("action_kind", "other"),
                displayOrder = o.optInt("display_order", 0),
                imageUrl = o.optString("image_url", ""),
            )
        }

    private fun parsePlayers(arr: JSONArray): List<GamePlayer> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // eliminatedDay is null both when the key is absent and when it is JSON null; a
            // missing telegram_id becomes 0.
            GamePlayer(
                id = o.getInt("id"),
                telegramId = o.optLong("telegram_id", 0L),
                displayName = o.optString("display_name", ""),
                isAlive = o.optBoolean("is_alive", true),
                eliminatedDay = if (o.has("eliminated_day") && !o.isNull("eliminated_day")) o.optInt(
                    "eliminated_day"
                ) else null,
                revealed = o.optInt("revealed", 0),
                roleTitle = o.optStringOrNull("role_title"),
                roleTeam = o.optStringOrNull("role_team"),
                roleDescription = o.optStringOrNull("role_description"),
            )
        }

    private fun parseRuntimeUpdate(json: JSONObject): GameRuntimeUpdate {
        // A response without "players" yields an empty list rather than throwing.
        val players = if (json.has("players")) {
            parsePlayers(json.getJSONArray("players"))
        } else {
            emptyList()
        }

        return GameRuntimeUpdate(
            players = players,
            phase = json.optStringOrNull("phase"),
            winner = json.optStringOrNull("winner"),
        )
    }

    private fun parseGameState(json: JSONObject): GameStateResult {
        // "game" and "players" are required and throw when absent, while phase, winner and
        // scenario description become null when missing or blank.
        val gameObj = json.getJSONObject("game")
        return GameStateResult(
            gameId = gameObj.getInt("id"),
            code = gameObj.getString("code"),
            capacity = gameObj.getInt("capacity"),
            status = gameObj.getString("status"),
            players = parsePlayers(json.getJSONArray("players")),
            phase = json.optStringOrNull("phase"),
            dayNo = if (json.has("day_no") && !json.isNull("day_no")) json.optInt("day_no") else null,
            winner = json.optStringOrNull("winner"),
            scenarioDescription = json.optStringOrNull("scenario_description"),
        )
    }
}

/** optString, но возвращает null если пусто */
private fun JSONObject.optStringOrNull(name: String): String? =
    if (!has(name) || isNull(name)) null else optString(name, "").ifBlank { null }
