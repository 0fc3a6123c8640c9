package com.norroria.mafiabot.data

import org.json.JSONObject

// Calls that manage waiting roles, manual players, night actors and night actions.
// Each function builds a JSON payload, sends it through the shared call helper
// and turns the reply into a Result.
object ApiClient {

    /**
     * A missing roles array or a malformed entry throws inside runCatching and comes back as a
     * failed Result.
     */
    suspend fun waitingRoles(telegramId: Long, gameId: Int): Result<Map<String, Int>> = runCatching {
        val j = call("waiting_roles", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
        val arr = j.getJSONArray("roles")
        // If two roles share a title, the later entry's qty replaces the earlier one in the map.
        buildMap {
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                put(o.getString("title"), o.getInt("qty"))
            }
        }
    }

    suspend fun addWaitingRole(telegramId: Long, gameId: Int, roleId: Int): Result<Unit> = runCatching {
        call("add_waiting_role", JSONObject()
            .put("telegram_id", telegramId)
            .put("game_id", gameId)
            .put("role_id", roleId))
    }

    suspend fun addManualPlayer(
        telegramId: Long, gameId: Int, name: String, roleId: Int
    ): Result<Unit> = runCatching {
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("game_id", gameId)
            .put("name", name)
            .put("role_id", roleId)
        call("add_manual_player", payload)
    }

    suspend fun configureNightActor(
        telegramId: Long, gameId: Int, actorId: Int, count: Int, disabled: Boolean
    ): Result<Unit> = runCatching {
        call("configure_night_actor", JSONObject()
            .put("telegram_id", telegramId)
            .put("game_id", gameId)
            .put("actor_player_id", actorId)
            .put("count", count)
            .put("disabled", disabled))
    }

    suspend fun nightAction(
        telegramId: Long,
        gameId: Int,
        actorPlayerId: Int,
        targetPlayerId: Int,
        slot: Int? = null,
        extra: String? = null,
        stolen: Boolean = false
    ): Result<NightActionResult> = runCatching {
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("game_id", gameId)
            .put("actor_player_id", actorPlayerId)
            .put("target_player_id", targetPlayerId)
        if (slot != null) payload.put("slot", slot)
        // A null, empty or whitespace-only extra is left out of the payload entirely, so the
        // server never receives a blank value.
        if (!extra.isNullOrBlank()) payload.put("extra", extra)
        // The stolen flag is sent only when true; a false value is omitted rather than sent.
        if (stolen) payload.put("stolen", true)
        val j = call("night_action", payload)
        // If the reply has no slot, the result reports slot 1.
        NightActionResult(
            j.optInt("slot", 1),
            j.optStringOrNull("check_team")
        )
    }

    suspend fun nightActionsList(telegramId: Long, gameId: Int): Result<List<NightActionEntry>> = runCatching {
        val j = call("night_actions_list", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
        val arr = j.getJSONArray("actions")
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Only actor_key and target_key are required; any other missing field falls back to
            // its default instead of failing the whole list.
            NightActionEntry(
                actorKey    = o.getString("actor_key"),
                actorName   = o.optString("actor_name", ""),
                roleTitle   = o.optString("role_title", ""),
                actionSlot  = o.optInt("action_slot", 1),
                actionType  = o.optString("action_type", "other"),
                targetKey   = o.getString("target_key"),
                targetName  = o.optString("target_name", ""),
            )
        }
    }

}
