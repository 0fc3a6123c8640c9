// Stands in for the Telegram Mafia bot's game server: what it stores (in memory) and the JSON
// shapes that ApiClient parses (roles, scenarios, players, game summaries).
package com.norroria.mafiabot.server

import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID

class Role(
    val id: Int, var title: String, var team: String, var description: String = "",
    var active: Boolean = true, var hasNight: Boolean = false, var multiAct: Boolean = false,
    var actionDescription: String = "", var actionCount: Int = 1, var actionKind: String = "other",
    var displayOrder: Int = 0, var imageUrl: String = "",
)

class Scenario(
    val id: Int, var name: String, var capacity: Int, var roles: Map<Int, Int>,
    var multi: Map<Int, Int> = emptyMap(), var cfg: JSONObject? = null, var description: String = "",
    var active: Boolean = true, var imageUrl: String = "",
)

class Player(val id: Int, val telegramId: Long, val name: String) {
    var role: Role? = null
    var alive = true
    var eliminatedDay: Int? = null
    /** 0 role not seen, 1 shown to the player, 2 closed again. */
    var revealed = 0
    /** Night slots the god configured for a multi-act role (null = not configured). */
    var slots: Int? = null
    var disabled = false
}

/** A logged night action; type is the role's action kind, or SHOT for the mafia shot. */
class Act(val actorId: Int, val slot: Int, val type: String, val targetId: Int, val extra: String)

class Gun(val holderId: Int, val type: String, val shots: Int = 1) {
    var shotsLeft = shots
    var usedOn = ""
    var burned = false
}

class Reminder(val type: String, val playerId: Int, val text: String, val extra: String)

class Game(
    val id: Int, val code: String, var capacity: Int, val godId: Long, val scenario: Scenario?,
    val roles: MutableMap<Int, Int>, val multi: Map<Int, Int>, val cfg: JSONObject,
) {
    val token: String = UUID.randomUUID().toString().replace("-", "")
    val createdAt: String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
    var status = "waiting"
    val players = mutableListOf<Player>()
    var phase: String? = null
    var dayNo: Int? = null
    var winner: String? = null
    val acts = mutableListOf<Act>()
    val guns = mutableListOf<Gun>()
    val reminders = mutableListOf<Reminder>()
    fun player(id: Int) = players.firstOrNull { it.id == id }
}

class Ad(
    val slot: Int, var caption: String, var imageUrl: String, var active: Boolean, var atJoin: Boolean,
    var atRole: Boolean, var atEnd: Boolean, var atHome: Boolean, var startsAt: String, var endsAt: String,
)

class Observer(val id: Int, val telegramId: Long, var label: String)

const val SHOT = "mafia_shot"
val TEAMS = listOf("mafia", "city", "independent")
/** Day gun types, as the client names them: war (kills) and fake. */
val GUN_TYPES = listOf("جنگی", "مشقی")

class ServerState {
    /** http://127.0.0.1:PORT, set when the server is bound. */
    var baseUrl = "http://127.0.0.1:8080"
    val roles = linkedMapOf<Int, Role>()
    val scenarios = linkedMapOf<Int, Scenario>()
    val games = linkedMapOf<Int, Game>()
    val managers = linkedMapOf<Long, String>()
    val observers = mutableListOf<Observer>()
    val ads = sortedMapOf<Int, Ad>()
    var adsMode = "random"
    var aboutText = ""
    var bannerUrl = ""
    var superId = 0L
    var password = ""
    var recoveryEmail = ""
    var roleCode = ""
    val images = hashMapOf<String, Pair<String, ByteArray>>()
    /** Filled into the seats that no chosen role takes. */
    val citizen = Role(0, "شهروند ساده", "city", "شهروند ساده اکشن شب ندارد و در روز با رأی‌اش بازی می‌کند.")
    private var seq = 0

    fun nextId() = ++seq

    init {
        StartingData.load(this)
    }

    /** Keeps a base64 image and answers the URL that serves it. */
    fun saveImage(b64: String, mime: String): String {
        val bytes = runCatching { Base64.getMimeDecoder().decode(b64) }.getOrNull()
        if (bytes == null || bytes.isEmpty() || !mime.startsWith("image/")) fail("invalid_image")
        val name = "${nextId()}.${mime.substringAfter('/').substringBefore(';').substringBefore('+')}"
        images[name] = mime to bytes
        return "$baseUrl/img/$name"
    }

    fun Role.json(): JSONObject = JSONObject().put("id", id).put("title", title).put("team", team)
        .put("description", description).put("active", active).put("has_night_action", hasNight)
        .put("multi_act", multiAct).put("action_description", actionDescription)
        .put("action_count", actionCount).put("action_kind", actionKind)
        .put("display_order", displayOrder).put("image_url", imageUrl)

    fun rolesJson(list: Collection<Role>) = JSONArray(list.sortedBy { it.displayOrder }.map { it.json() })

    fun Scenario.json(): JSONObject {
        val rs = roles.mapNotNull { (rid, q) -> this@ServerState.roles[rid]?.let { JSONObject().put("role", it.json()).put("qty", q) } }
        val sel = roles.filterKeys { it in this@ServerState.roles }.values.sum()
        return JSONObject().put("id", id).put("name", name).put("capacity", capacity)
            .put("selected_roles", sel).put("auto_citizens", (capacity - sel).coerceAtLeast(0))
            .put("roles", JSONArray(rs)).put("active", active).put("image_url", imageUrl)
            .put("description", description).put("multi", JSONObject(multi.mapKeys { it.key.toString() }))
            .apply { cfg?.let { put("cfg", it) } }
    }

    fun Player.json(): JSONObject = JSONObject().put("id", id).put("telegram_id", telegramId)
        .put("display_name", name).put("is_alive", alive).put("eliminated_day", eliminatedDay ?: JSONObject.NULL)
        .put("revealed", revealed).apply {
            role?.let { put("role_title", it.title).put("role_team", it.team).put("role_description", it.description) }
        }

    fun Game.playersJson() = JSONArray(players.map { it.json() })

    fun Game.summary(): JSONObject = JSONObject().put("id", id).put("code", code).put("capacity", capacity)
        .put("status", status).put("created_at", createdAt).put("player_count", players.size)

    /** The game of "game_id" for the caller "telegram_id": its god, the super-admin (unless playing
     * in it) or, to look only, an observer. */
    fun game(p: JSONObject, control: Boolean = true): Game {
        val g = games[p.optInt("game_id")] ?: fail("game_not_found")
        val id = p.optLong("telegram_id")
        if (id == g.godId) return g
        if (id == superId) {
            if (g.players.any { it.telegramId == id }) fail("supergod_is_player")
            return g
        }
        if (!control && observers.any { it.telegramId == id }) return g
        fail("forbidden")
    }

    /** Caller may edit roles and scenarios: super-admin, a granted role manager, or the role-editor code. */
    fun roleAuth(p: JSONObject) {
        val id = p.optLong("telegram_id")
        val pin = p.optString("pin")
        if (!((id == superId && pin == password) || (managers[id] == pin && pin.isNotEmpty()) || pin == roleCode)) fail("invalid_manager")
    }

    /** Caller is the super-admin with the settings password. */
    fun superAuth(p: JSONObject) {
        val id = p.optLong("telegram_id")
        val pin = p.optString("pin")
        if (id == superId && pin == password) return
        if (managers[id] == pin || pin == roleCode) fail("supergod_only")
        fail("settings_login_invalid")
    }
}

internal fun ok() = JSONObject()

internal fun JSONObject.intMap(key: String): Map<String, Int> =
    optJSONObject(key)?.let { o -> o.keys().asSequence().associateWith { o.optInt(it) } } ?: emptyMap()
