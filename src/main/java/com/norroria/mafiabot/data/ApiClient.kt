package com.norroria.mafiabot.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ApiClient {
    @Volatile var lastNightShooterId: Int? = null
    @Volatile var lastMafiaShots: Int = 1
    @Volatile var pendingCustomMulti: Map<String, Int> = emptyMap()
    @Volatile var pendingCustomCfg: String = ""

    // Returns the day guns of the game and whether burning is available.
    suspend fun dayGuns(telegramId: Long, gameId: Int): Result<Pair<List<DayGun>, Boolean>> = runCatching {
        val j = call("day_guns", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
        val arr = j.optJSONArray("guns")
        // A missing "guns" array yields an empty list, not a failure.
        val items = (0 until (arr?.length() ?: 0)).map {
            // arr!! cannot throw here: when "guns" is absent the range is 0 until 0, so this
            // lambda never runs.
            val o = arr!!.getJSONObject(it)
            DayGun(
                holderId = o.optInt("holder_id"),
                holderName = o.optString("holder_name"),
                type = o.optString("type", "جنگی"),
                alive = o.optBoolean("alive", true),
                used = o.optBoolean("used", false),
                usedOn = o.optString("used_on", ""),
                shots = o.optInt("shots", 1),
                shotsLeft = o.optInt("shots_left", 1),
            )
        }
        items to j.optBoolean("burn", false)
    }

    suspend fun gunUse(telegramId: Long, gameId: Int, holderId: Int, targetId: Int): Result<Pair<String, Boolean>> =
        runCatching {
            val j = call("gun_use", JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
                .put("holder_id", holderId).put("target_id", targetId))
            j.optString("type") to j.optBoolean("killed", false)
        }

    /**
     * A response without "burned" gives an empty list. Any exception from call is caught into the
     * returned Result.
     */
    suspend fun gunBurn(telegramId: Long, gameId: Int): Result<List<Int>> = runCatching {
        val arr = call("gun_burn", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
            .optJSONArray("burned")
        (0 until (arr?.length() ?: 0)).map { arr!!.getInt(it) }
    }

    /**
     * The request runs on the IO dispatcher, so calling from the main thread does not block it.
     */
    private suspend fun call(action: String, payload: JSONObject): JSONObject =
        withContext(Dispatchers.IO, CallBlock(action, payload))
}
