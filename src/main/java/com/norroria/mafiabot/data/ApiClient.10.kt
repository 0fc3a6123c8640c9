package com.norroria.mafiabot.data

import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    /**
     * Volatile so a read on another thread sees the latest write from nightOptions.
     */
    @Volatile private var lastNightShooterId: Int? = null
    @Volatile private var lastMafiaShots: Int = 1

    /**
     * runCatching turns any exception, including JSON errors, into Result.failure instead of
     * throwing to the caller.
     */
    suspend fun nightShot(telegramId: Long, gameId: Int, actorId: Int, targetId: Int, shotNo: Int = 1): Result<Unit> = runCatching {
        val p = JSONObject()
            .put("telegram_id", telegramId).put("game_id", gameId)
            .put("actor_player_id", actorId).put("target_player_id", targetId)
            .put("shot_no", shotNo)
        call("night_shot", p)
        Unit
    }

    data class DayReminder(val type: String, val actorId: Int, val text: String, val status: String)

    suspend fun dayReminders(telegramId: Long, gameId: Int): Result<List<DayReminder>> = runCatching {
        val p = JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
        val res = call("day_reminders", p)
        /**
         * A missing "reminders" key yields an empty list rather than a failure.
         */
        val arr = res.optJSONArray("reminders") ?: JSONArray()
        (0 until arr.length()).map { idx ->
            val o = arr.getJSONObject(idx)
            // A missing player_id gives actorId 0, and status is read from the "extra" key.
            DayReminder(
                type    = o.optString("type", "note"),
                actorId = o.optInt("player_id"),
                text    = o.optString("text"),
                status  = o.optString("extra")
            )
        }
    }

    suspend fun nightActionClear(
        telegramId: Long, gameId: Int, actorId: Int,
        stolen: Boolean = false, shot: Boolean = false
    ): Result<Unit> = runCatching {
        val p = JSONObject()
            .put("telegram_id", telegramId).put("game_id", gameId)
            .put("actor_player_id", actorId)
            .put("stolen", stolen).put("shot", shot)
        call("night_action_clear", p); Unit
    }

    suspend fun setCitizenNightDisabled(telegramId: Long, gameId: Int, actorId: Int, disabled: Boolean): Result<Unit> = runCatching {
        val p = JSONObject()
            .put("telegram_id", telegramId).put("game_id", gameId)
            .put("actor_player_id", actorId).put("disabled", disabled)
        call("set_citizen_night_disabled", p); Unit
    }

    // ---------- список ролей для ночной секретки ----------
    data class NightOption(
        val playerId: Int,
        val displayName: String,
        val roleTitle: String,
        val roleTeam: String,
        val actionDescription: String,
        val actionKind: String,
        val slotsTotal: Int,
        val slotsUsed: Int,
        val multiAct: Boolean,
        val configured: Boolean,
        val disabled: Boolean,
        val canNightAct: Boolean,
        val nightRank: Int,
        val extraKind: String,
        val stolen: Boolean,
        val extraChoices: List<String>,
        val targetMode: String
    )

    suspend fun nightOptions(telegramId: Long, gameId: Int): Result<List<NightOption>> = runCatching {
        val p = JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
        val res = call("night_options", p)
        // запоминаем стрелка мафии и число выстрелов (1..4) из ответа сервера
        lastNightShooterId = if (res.isNull("shooter_player_id")) null else res.optInt("shooter_player_id")
        /**
         * Clamps the shot count to 1..4 and defaults to 1 when the key is absent, so 0 becomes 1
         * and 7 becomes 4.
         */
        lastMafiaShots = res.optInt("mafia_shots", 1).coerceIn(1, 4)
        /**
         * getJSONArray throws when "options" is missing, so the whole Result fails, but the two
         * fields above are already overwritten by then.
         */
        val arr = res.getJSONArray("options")
        (0 until arr.length()).map { idx ->
            val o = arr.getJSONObject(idx)
            // Absent extra_choices becomes an empty list, and null entries inside it become empty
            // strings.
            val choices = o.optJSONArray("extra_choices")
            NightOption(
                playerId          = o.getInt("player_id"),
                displayName       = o.optString("display_name", ""),
                roleTitle         = o.optString("role_title", ""),
                roleTeam          = o.optString("role_team", ""),
                actionDescription = o.optString("action_description", ""),
                actionKind        = o.optString("action_kind", "other"),
                slotsTotal        = o.optInt("slots_total", 1),
                slotsUsed         = o.optInt("slots_used", 0),
                multiAct          = o.optBoolean("multi_act", false),
                configured        = o.optBoolean("configured", true),
                disabled          = o.optBoolean("disabled", false),
                canNightAct       = o.optBoolean("can_night_act", true),
                nightRank         = o.optInt("night_rank", -1),
                extraKind         = o.optString("extra_kind", ""),
                stolen            = o.optBoolean("stolen", false),
                extraChoices      = if (choices != null) (0 until choices.length()).map { choices.optString(it) } else emptyList(),
                targetMode        = o.optString("target_mode", "alive")
            )
        }
    }

}
