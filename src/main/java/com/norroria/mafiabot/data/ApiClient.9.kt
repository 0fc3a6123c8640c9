package com.norroria.mafiabot.data

import org.json.JSONArray
import org.json.JSONObject

// Client the app uses to talk to the bot server.
// Every request goes through one call() method.
class ApiClient {

    suspend fun confirmPreparedGame(telegramId: Long, gameId: Int): Result<List<GamePlayer>> = runCatching {
        val json = call(
            "confirm_prepared_game",
            JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
        )
        // A missing "players" array makes getJSONArray throw, which runCatching turns into a
        // failed Result.
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun updateWaitingGameCapacity(
        telegramId: Long,
        gameId: Int,
        capacity: Int
    ): Result<Int> = runCatching {
        call(
            "update_waiting_game_capacity",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("capacity", capacity)
        ).getInt("capacity")
    }

    suspend fun setManualPlayers(
        telegramId: Long,
        gameId: Int,
        names: List<String>
    ): Result<List<GamePlayer>> = runCatching {
        val namesJson = JSONArray().also { arr ->
            names.forEach { arr.put(it) }
        }
        val json = call(
            "set_manual_players",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("names", namesJson)
        )
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun removeWaitingPlayer(
        telegramId: Long,
        gameId: Int,
        playerId: Int
    ): Result<List<GamePlayer>> = runCatching {
        val json = call(
            "remove_waiting_player",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("player_id", playerId)
        )
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun revealStep(
        telegramId: Long,
        gameId: Int,
        playerId: Int
    ): Result<Pair<Int, GameRole?>> = runCatching {
        val json = call(
            "reveal_step",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("player_id", playerId)
        )
        // Only the title and description come from the response. The other GameRole fields are
        // fixed values, and a missing description becomes an empty string.
        val roleTitle = json.optStringOrNull("role_title")
        // The server only sends the role when it is revealed to this player
        val role = if (roleTitle != null) GameRole(
            0,
            roleTitle,
            "",
            json.optStringOrNull("role_description") ?: "",
            true
        ) else null
        // The revealed count is always present, since getInt throws when "revealed" is missing.
        // The role is null unless "role_title" came back.
        json.getInt("revealed") to role
    }

    suspend fun beginCycle(telegramId: Long, gameId: Int): Result<GameRuntimeUpdate> = runCatching {
        val json = call(
            "begin_cycle",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
        )
        // The begin_cycle response supplies only the phase, which is null if absent. The other
        // fields are left empty or null.
        GameRuntimeUpdate(
            emptyList(),
            json.optStringOrNull("phase"),
            null
        )
    }

    suspend fun dayEliminate(
        telegramId: Long,
        gameId: Int,
        eliminatedPlayerIds: List<Int>
    ): Result<GameRuntimeUpdate> = runCatching {
        // IDs are sent in list order, without removing duplicates. An empty list sends an empty
        // array.
        val idsJson = JSONArray().also { arr ->
            eliminatedPlayerIds.forEach { arr.put(it) }
        }
        val json = call(
            "day_eliminate",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("eliminated_player_ids", idsJson)
        )
        parseRuntimeUpdate(json)
    }

}
