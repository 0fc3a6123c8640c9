// Stands in for the Telegram Mafia bot's game server: the actions of games — creation, lobby,
// Telegram joins (bot_join), role shuffle and confirmation, reveal, day eliminations, day guns,
// end, and the god's and super-admin's game lists.
package com.norroria.mafiabot.server

import org.json.JSONArray
import org.json.JSONObject

/**
 * A game's status moves from waiting or full (set by lobbyStatus) to prepared (start_game), then
 * started (confirm_prepared_game), then finished (end_game or close_game); remove_waiting_player
 * sends it back to waiting. Handlers that look a game up by id call game(p), and the read-only
 * ones pass control = false.
 */
internal fun ServerState.gameActions(): Map<String, Action> = mapOf(
    "create_game" to { p ->
        val sc = if (p.has("scenario_id")) scenarios[p.optInt("scenario_id")]?.takeIf { it.active } ?: fail("scenario_not_found") else null
        // Without a scenario, zero counts are dropped from roles (though not from multi). Each key
        // then goes through roleByKey, so a citizen key, an unknown key or an inactive role fails
        // the whole request.
        val rs = sc?.roles?.filterKeys { it in roles } ?: p.intMap("roles").filterValues { it > 0 }.mapKeys { (k, _) -> roleByKey(k).id }
        val multi = sc?.multi ?: p.intMap("multi").mapKeys { (k, _) -> roleByKey(k).id }
        val capacity = sc?.capacity ?: p.optInt("capacity")
        // The telegram id is checked only after the roles are resolved, so a bad role key is
        // reported before a missing id.
        if (p.optLong("telegram_id") <= 0) fail("invalid_telegram_id")
        if (capacity !in 3..30) fail("invalid_capacity")
        if (rs.values.sum() > capacity) fail("too_many_roles")
        var code: String
        // Six-digit codes are drawn until no stored game of any status has the same one. bot_join
        // finds games by this code.
        do code = (100000..999999).random().toString() while (games.values.any { it.code == code })
        // cfg falls back from the scenario to the payload and then to an empty object, so g.cfg is
        // never null.
        val cfg = sc?.cfg ?: p.optJSONObject("cfg") ?: JSONObject()
        val g = Game(nextId(), code, capacity, p.optLong("telegram_id"), sc, rs.toMutableMap(), multi, cfg)
        games[g.id] = g
        // For example, capacity 10 with roles summing to 7 answers selected_roles 7 and
        // auto_citizens 3.
        ok().put("game_id", g.id).put("code", code).put("capacity", capacity).put("selected_roles", rs.values.sum())
            .put("auto_citizens", capacity - rs.values.sum()).put("game_token", g.token)
    },
    "my_games" to { p ->
        val id = p.optLong("telegram_id")
        // Only games whose godId equals the caller's telegram_id are listed, in the reverse of the
        // map's iteration order.
        ok().put("games", JSONArray(games.values.filter { it.godId == id }.reversed().map { it.summary() }))
    },
    "supergod_games" to { p -> superAuth(p); ok().put("games", JSONArray(games.values.reversed().map { it.summary() })) },
    "delete_game_permanently" to { p ->
        superAuth(p)
        games.remove(p.optInt("game_id")) ?: fail("game_not_found")
        ok()
    },
    "close_game" to { p ->
        val g = game(p)
        // A game in any status is just marked finished, and calling this again on a finished game
        // still succeeds.
        if (g.status != "finished") g.status = "finished"
        ok()
    },
    "game_state" to { p ->
        val g = game(p, control = false)
        // A non-blank scenario description is used as it is. Otherwise a text is built from the
        // role counts plus the leftover seats given to the citizen's title. For example, A×2 and
        // B×1 in 7 seats gives "A ×2، B ×1، <citizen title> ×4".
        val desc = g.scenario?.description?.takeIf { it.isNotBlank() }
            ?: g.roles.mapNotNull { (rid, q) -> roles[rid]?.let { "${it.title} ×$q" } }
                .plus(listOf("${citizen.title} ×${g.capacity - g.roles.values.sum()}")).joinToString("، ")
        // phase, day_no and winner are sent as JSON null until set, so the keys are always
        // present.
        ok().put("game", JSONObject().put("id", g.id).put("code", g.code).put("capacity", g.capacity).put("status", g.status))
            .put("players", g.playersJson()).put("phase", g.phase ?: JSONObject.NULL).put("day_no", g.dayNo ?: JSONObject.NULL)
            .put("winner", g.winner ?: JSONObject.NULL).put("scenario_description", desc)
    },
    // ── Lobby ──
    "bot_join" to { p ->
        val g = games.values.firstOrNull { it.code == p.optString("code").trim() } ?: fail("game_not_found")
        val name = p.optString("name").trim()
        if (g.status != "waiting") fail("invalid_status")
        if (name.isEmpty()) fail("invalid_manual_players")
        val pid = nextId()
        // A join without a positive telegram_id gets 9,000,000 plus its new id, for example
        // 9000042 for id 42. Being positive, it is treated like a Telegram join in
        // confirm_prepared_game.
        g.players += Player(pid, p.optLong("telegram_id").takeIf { it > 0 } ?: (9_000_000L + pid), name)
        // The game turns full once the players reach capacity.
        lobbyStatus(g)
        ok().put("game_id", g.id).put("status", g.status).put("players", g.playersJson())
    },
    "set_manual_players" to { p ->
        val g = game(p)
        // A missing names array reads as empty and is refused with no_players.
        val names = p.optJSONArray("names") ?: JSONArray()
        val list = (0 until names.length()).map { names.optString(it).trim() }
        if (g.status !in listOf("waiting", "full")) fail("invalid_status")
        if (list.isEmpty()) fail("no_players")
        // A blank name anywhere, or more names than capacity, fails the call before the players
        // are cleared. A valid list replaces every player, Telegram joins included, and each new
        // player gets telegram id 0.
        if (list.any { it.isEmpty() } || list.size > g.capacity) fail("invalid_manual_players")
        g.players.clear()
        list.forEach { g.players += Player(nextId(), 0, it) }
        lobbyStatus(g)
        ok().put("players", g.playersJson())
    },
    "add_manual_player" to { p ->
        val g = game(p)
        val name = p.optString("name").trim()
        if (g.status !in listOf("waiting", "full")) fail("invalid_status")
        if (name.isEmpty()) fail("invalid_manual_players")
        // A role_id of 0 or an absent one adds a player without touching the role counts. Any
        // other id must be an active role, which is then added to the counts.
        val rid = p.optInt("role_id")
        val r = if (rid == 0) null else roles[rid] ?: fail("role_not_found")
        if (r != null && !r.active) fail("role_disabled")
        // Adding a player past capacity grows the game by one seat instead of failing. For
        // example, capacity 6 with 6 players becomes 7, and the role check uses the new value, so
        // roles summing to 6 plus one more role fit.
        val cap = maxOf(g.capacity, g.players.size + 1)
        if (g.roles.values.sum() + (if (r != null) 1 else 0) > cap) fail("too_many_roles")
        g.players += Player(nextId(), 0, name)
        g.capacity = cap
        if (r != null) g.roles[r.id] = (g.roles[r.id] ?: 0) + 1
        lobbyStatus(g)
        ok().put("players", g.playersJson())
    },
    "remove_waiting_player" to { p ->
        val g = game(p)
        // Removal also works in prepared status. It wipes every dealt role and sets the game back
        // to waiting, so start_game must deal again.
        if (g.status !in listOf("waiting", "full", "prepared")) fail("invalid_status")
        if (!g.players.removeIf { it.id == p.optInt("player_id") }) fail("player_not_found")
        g.players.forEach { it.role = null }
        g.status = "waiting"
        ok().put("players", g.playersJson())
    },
    "update_waiting_game_capacity" to { p ->
        val g = game(p)
        val c = p.optInt("capacity")
        if (g.status !in listOf("waiting", "full")) fail("invalid_status")
        // The capacity must hold the current players and the chosen roles, with a floor of 3 and a
        // ceiling of 30. For example, 5 players and roles summing to 6 need at least 6.
        if (c < maxOf(3, g.players.size, g.roles.values.sum()) || c > 30) fail("invalid_capacity")
        g.capacity = c
        lobbyStatus(g)
        ok().put("capacity", c)
    },
    "waiting_roles" to { p ->
        val g = game(p, control = false)
        // Roles with positive counts are listed by title, skipping ids no longer in roles. The
        // citizens follow as capacity minus all role counts, left out when that comes to zero or
        // less.
        val list = g.roles.filterValues { it > 0 }.mapNotNull { (rid, q) -> roles[rid]?.let { it.title to q } } +
            listOf(citizen.title to g.capacity - g.roles.values.sum()).filter { it.second > 0 }
        ok().put("roles", JSONArray(list.map { JSONObject().put("title", it.first).put("qty", it.second) }))
    },
    "add_waiting_role" to { p ->
        val g = game(p)
        // Unlike add_manual_player, this never grows capacity. In prepared status the roles
        // already dealt stay as they are until start_game deals again.
        if (g.status !in listOf("waiting", "full", "prepared")) fail("invalid_status")
        val r = roles[p.optInt("role_id")] ?: fail("role_not_found")
        if (!r.active) fail("role_disabled")
        if (g.roles.values.sum() + 1 > g.capacity) fail("too_many_roles")
        g.roles[r.id] = (g.roles[r.id] ?: 0) + 1
        ok()
    },
    // ── Roles of the players ──
    "start_game" to { p ->
        val g = game(p)
        // prepared is accepted, so calling start_game again deals the roles afresh.
        if (g.status !in listOf("waiting", "full", "prepared")) fail("invalid_status")
        if (g.players.isEmpty()) fail("no_players")
        // Every seat must be taken: for example, 6 players in a 7-seat game fail with
        // invalid_capacity.
        if (g.players.size < g.capacity) fail("invalid_capacity")
        // The pool has one entry per role seat, skipping deleted ids, and citizens fill the rest.
        // For example, with 7 players and counts A:2, B:1, the pool before shuffling is A, A, B
        // and four citizens.
        val pool = g.roles.flatMap { (rid, q) -> List(q) { roles[rid] } }.filterNotNull().toMutableList()
        if (pool.size > g.players.size) fail("too_many_roles")
        while (pool.size < g.players.size) pool += citizen
        pool.shuffle()
        g.players.forEachIndexed { i, pl -> pl.role = pool[i] }
        g.status = "prepared"
        ok().put("players", g.playersJson()).put("needs_confirmation", true)
    },
    "set_prepared_role" to { p ->
        val g = game(p)
        if (g.status != "prepared") fail("invalid_status")
        val pl = g.player(p.optInt("player_id")) ?: fail("player_not_found")
        val rid = p.optInt("role_id")
        // role_id 0 hands the player the citizen role. g.roles is left unchanged by this hand
        // edit.
        pl.role = if (rid == 0) citizen else roles[rid] ?: fail("role_not_found")
        ok().put("players", g.playersJson())
    },
    "swap_prepared_roles" to { p ->
        val g = game(p)
        if (g.status != "prepared") fail("invalid_status")
        val a = g.player(p.optInt("player_id")) ?: fail("player_not_found")
        val b = g.player(p.optInt("other_player_id")) ?: fail("player_not_found")
        // A player cannot be swapped with itself. In the next line, also first gives b the old
        // role of a, and a then receives the old role of b that was read before.
        if (a === b) fail("swap_failed")
        a.role = b.role.also { b.role = a.role }
        ok().put("players", g.playersJson())
    },
    "confirm_prepared_game" to { p ->
        val g = game(p)
        if (g.status != "prepared") fail("invalid_status")
        // Players with telegram id 0 stay at revealed 0 and must go through reveal_step.
        g.status = "started"
        // The bot sends the role to each player who joined through Telegram; those count as seen.
        g.players.filter { it.telegramId > 0 }.forEach { it.revealed = 2 }
        ok().put("players", g.playersJson())
    },
    "reveal_step" to { p ->
        val g = game(p)
        if (g.status != "started") fail("invalid_status")
        val pl = g.player(p.optInt("player_id")) ?: fail("player_not_found")
        // Each player reveals in two calls. The first (revealed 1) answers the role's title and
        // description, the second (revealed 2) answers only the count, and a third call fails.
        if (pl.revealed >= 2) fail("already_revealed")
        pl.revealed++
        ok().put("revealed", pl.revealed).apply {
            if (pl.revealed == 1) pl.role?.let { put("role_title", it.title).put("role_description", it.description) }
        }
    },
    "begin_cycle" to { p ->
        val g = game(p)
        if (g.status != "started") fail("invalid_status")
        if (g.phase != null) fail("invalid_phase")
        // phase must still be null, so the cycle begins only once. Every player needs at least the
        // first reveal step, and day_no starts at 0.
        if (g.players.any { it.revealed == 0 }) fail("reveal_incomplete")
        g.phase = "night"
        g.dayNo = 0
        ok().put("phase", g.phase)
    },
    // ── Day ──
    "day_eliminate" to { p ->
        val g = game(p)
        if (g.phase != "day") fail("invalid_phase")
        // targets checks every id before anyone is taken out, so one bad id leaves all players
        // unchanged. An absent list removes nobody and still moves the game to night.
        val out = targets(g, p.optJSONArray("eliminated_player_ids"))
        out.forEach { it.alive = false; it.eliminatedDay = g.dayNo }
        g.phase = "night"
        ok().put("players", g.playersJson()).put("phase", g.phase)
    },
    "day_reminders" to { p ->
        val g = game(p, control = false)
        ok().put("reminders", JSONArray(g.reminders.map {
            JSONObject().put("type", it.type).put("player_id", it.playerId).put("text", it.text).put("extra", it.extra)
        }))
    },
    "day_guns" to { p ->
        val g = game(p, control = false)
        // used is true once a gun is burned or has spent any shot. alive is false when the holder
        // is no longer among the players.
        ok().put("guns", JSONArray(g.guns.map { gun ->
            val h = g.player(gun.holderId)
            JSONObject().put("holder_id", gun.holderId).put("holder_name", h?.name ?: "").put("type", gun.type)
                .put("alive", h?.alive == true).put("used", gun.burned || gun.shotsLeft < gun.shots)
                .put("used_on", gun.usedOn).put("shots", gun.shots).put("shots_left", gun.shotsLeft)
        })).put("burn", g.cfg.optBoolean("gun_burn"))
    },
    "gun_use" to { p ->
        val g = game(p)
        if (g.phase != "day") fail("invalid_phase")
        // The holder's first gun that still has shots and is not burned is used, so a holder with
        // two guns spends them in list order.
        val gun = g.guns.firstOrNull { it.holderId == p.optInt("holder_id") && it.shotsLeft > 0 && !it.burned } ?: fail("no_gun")
        if (g.player(gun.holderId)?.alive != true) fail("no_gun")
        val t = g.player(p.optInt("target_id")) ?: fail("invalid_target")
        if (!t.alive) fail("target_not_alive")
        gun.shotsLeft--
        gun.usedOn = t.name
        // Only the first type in GUN_TYPES kills. Other types spend a shot and record the target's
        // name, but leave the target alive.
        val killed = gun.type == GUN_TYPES[0]
        if (killed) { t.alive = false; t.eliminatedDay = g.dayNo }
        ok().put("type", gun.type).put("killed", killed)
    },
    "gun_burn" to { p ->
        val g = game(p)
        if (g.phase != "day") fail("invalid_phase")
        // With gun_burn on in cfg, every unspent gun of the first type whose holder is alive burns
        // and takes its holder out that day. With it off, nothing changes and the reply lists no
        // one.
        val burned = if (!g.cfg.optBoolean("gun_burn")) emptyList() else g.guns.filter {
            it.type == GUN_TYPES[0] && !it.burned && it.shotsLeft == it.shots && g.player(it.holderId)?.alive == true
        }
        // The filter already found each holder alive, so the lookup here returns that player.
        burned.forEach { gun -> gun.burned = true; g.player(gun.holderId)!!.let { it.alive = false; it.eliminatedDay = g.dayNo } }
        ok().put("burned", JSONArray(burned.map { it.holderId }))
    },
    "end_game" to { p ->
        val g = game(p)
        val w = p.optString("winner")
        if (g.status != "started") fail("invalid_status")
        // An empty winner is allowed and stored as null; any other value must be a team in TEAMS.
        // Ending the game also clears the phase.
        if (w.isNotEmpty() && w !in TEAMS) fail("invalid_winner")
        g.status = "finished"
        g.winner = w.ifEmpty { null }
        g.phase = null
        ok()
    },
)

/** A role named in a custom game's roles/multi by title (or id). */
private fun ServerState.roleByKey(k: String): Role {
    // The citizen is refused both by title and as "0", since citizens fill the leftover seats
    // automatically. A key is tried as a title before it is tried as an id.
    if (k == citizen.title || k == "0") fail("simple_citizen_auto")
    val r = roles.values.firstOrNull { it.title == k } ?: k.toIntOrNull()?.let { roles[it] } ?: fail("invalid_roles")
    if (!r.active) fail("role_disabled")
    return r
}

private fun lobbyStatus(g: Game) {
    // Reaching capacity or going past it means full; otherwise the game is waiting.
    g.status = if (g.players.size >= g.capacity) "full" else "waiting"
}

/** The alive players of an id list, failing on an unknown or already-out id. */
internal fun targets(g: Game, ids: JSONArray?): List<Player> = (0 until (ids?.length() ?: 0)).map {
    // The !! holds because the range is empty whenever ids is null.
    val t = g.player(ids!!.optInt(it)) ?: fail("invalid_target")
    if (!t.alive) fail("target_not_alive")
    t
}
