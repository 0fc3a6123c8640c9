package com.norroria.mafiabot.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the game server's actions. Each call sends its payload to the server
 * and wraps the parsed reply in a Result.
 */
object ApiClient {

    // ── Supergod / moderation ─────────────────────────────────────────────────

    suspend fun superGodGames(telegramId: Long, password: String): Result<List<MyGame>> = runCatching {
        val json = call(
            "supergod_games",
            JSONObject().apply {
                put("telegram_id", telegramId)
                // The password is sent under the key "pin", which is the name the server reads.
                put("pin", password)
            }
        )
        // A missing "games" key throws here, so the call fails instead of returning an empty list.
        val arr = json.getJSONArray("games")
        val list = mutableListOf<MyGame>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // id, code, capacity and status are required, so one bad entry fails the whole list. A
            // missing created_at becomes "" and a missing player_count becomes 0.
            list.add(MyGame(
                id = o.getInt("id"),
                code = o.getString("code"),
                capacity = o.getInt("capacity"),
                status = o.getString("status"),
                createdAt = o.optString("created_at", ""),
                playerCount = o.optInt("player_count", 0),
            ))
        }
        list
    }

    suspend fun deleteGamePermanently(telegramId: Long, password: String, gameId: Int): Result<Unit> = runCatching {
        call(
            "delete_game_permanently",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("pin", password)
                put("game_id", gameId)
            }
        )
        // The reply body is ignored, so success only means the call returned without throwing.
        Unit
    }

    suspend fun closeGame(telegramId: Long, gameId: Int): Result<Unit> = runCatching {
        call(
            "close_game",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
            }
        )
        Unit
    }

    suspend fun gameState(telegramId: Long, gameId: Int): Result<GameStateResult> = runCatching {
        val json = call(
            "game_state",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
            }
        )
        parseGameState(json)
    }

    suspend fun startGame(telegramId: Long, gameId: Int): Result<StartGameResult> = runCatching {
        val json = call(
            "start_game",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
            }
        )
        val players = parsePlayers(json.getJSONArray("players"))
        // A reply without needs_confirmation counts as not needing confirmation.
        val needsConfirmation = json.optBoolean("needs_confirmation", false)
        StartGameResult(players, needsConfirmation)
    }

    suspend fun setPreparedRole(
        telegramId: Long,
        gameId: Int,
        playerId: Int,
        roleId: Int,
    ): Result<List<GamePlayer>> = runCatching {
        val json = call(
            "set_prepared_role",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
                put("player_id", playerId)
                put("role_id", roleId)
            }
        )
        // The reply carries the whole player list, so callers can replace their copy rather than
        // patch one player.
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun swapPreparedRoles(
        telegramId: Long,
        gameId: Int,
        playerId: Int,
        otherPlayerId: Int,
    ): Result<List<GamePlayer>> = runCatching {
        val json = call(
            "swap_prepared_roles",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
                put("player_id", playerId)
                put("other_player_id", otherPlayerId)
            }
        )
        parsePlayers(json.getJSONArray("players"))
    }

}
