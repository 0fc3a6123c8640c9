// Stands in for the Telegram Mafia bot's game server: the actions of logins, settings, roles,
// scenarios, about text, home banner, ads, observers and role managers.
package com.norroria.mafiabot.server

import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate

/**
 * Each entry maps an action name to a handler. Handlers read the payload with org.json's opt
 * getters, so a missing field reads as 0, "" or false rather than throwing. A refusal is thrown
 * through fail, which BotServer turns into {"ok": false, "error": code}. BotServer runs every
 * handler while holding the lock on the state.
 */
internal fun ServerState.adminActions(): Map<String, Action> = mapOf(
    // ── Logins ──
    "settings_login" to { p ->
        if (p.optLong("telegram_id") <= 0) fail("invalid_telegram_id")
        // A wrong id and a wrong pin give the same code, so the reply never says which of the two
        // was off.
        if (p.optLong("telegram_id") != superId || p.optString("pin") != password) fail("settings_login_invalid")
        ok()
    },
    "manager_login" to { p ->
        val id = p.optLong("telegram_id")
        val pin = p.optString("pin")
        if (id <= 0) fail("invalid_telegram_id")
        // The super id and password are tried first, so they pass even when that id also sits in
        // managers with another pin. An id not in managers gives null, which never equals the pin
        // string, so it falls through to invalid_manager.
        when {
            id == superId && pin == password -> ok().put("is_supergod", true)
            managers[id] == pin -> ok().put("is_supergod", false)
            else -> fail("invalid_manager")
        }
    },
    "role_editor_login" to { p ->
        if (p.optString("code") != roleCode) fail("role_code_invalid")
        // Only the code is checked, and the reply always carries the super id, whatever id the
        // caller sent.
        ok().put("telegram_id", superId)
    },
    "request_settings_reset" to { p ->
        val email = p.optString("email").trim()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail("invalid_recovery_email")
        if (!email.equals(recoveryEmail, ignoreCase = true)) fail("recovery_email_not_allowed")
        // No mail leaves this stand-in; the console stands in for the recovery mail.
        println("[bot server] settings password recovery for $email: password is \"$password\"")
        ok()
    },
    "change_role_edit_code" to { p ->
        superAuth(p)
        val code = p.optString("new_code").trim()
        // The code is trimmed before its length is counted, so "  12 " counts as two characters
        // and is refused.
        if (code.length < 4) fail("role_code_invalid")
        roleCode = code
        ok()
    },
    "change_settings_password" to { p ->
        superAuth(p)
        val np = p.optString("new_password")
        // The password is not trimmed and needs at least six characters. The next settings_login
        // must send it as pin.
        if (np.length < 6) fail("weak_password")
        password = np
        ok()
    },
    "grant_role_manager" to { p ->
        superAuth(p)
        val id = p.optLong("manager_id")
        val pin = p.optString("manager_pin")
        if (id <= 0) fail("invalid_telegram_id")
        // The whole pin must be four to eight digits. Granting an id that is already a manager
        // replaces its pin.
        if (!Regex("\\d{4,8}").matches(pin)) fail("invalid_pin")
        managers[id] = pin
        ok()
    },
    "revoke_role_manager" to { p ->
        superAuth(p)
        // remove gives null for an id that holds no grant, and the elvis operator turns that into
        // invalid_manager.
        managers.remove(p.optLong("manager_id")) ?: fail("invalid_manager")
        ok()
    },
    // ── Observers ──
    "list_observers" to { p ->
        superAuth(p)
        // Each entry carries the server's own id beside the Telegram id, but remove_observer looks
        // an observer up by Telegram id.
        ok().put("observers", JSONArray(observers.map {
            JSONObject().put("id", it.id).put("telegram_id", it.telegramId).put("label", it.label)
        }))
    },
    "add_observer" to { p ->
        superAuth(p)
        val id = p.optLong("observer_id")
        if (id <= 0) fail("invalid_observer")
        // An id already listed only gets its label replaced, so this action never adds a second
        // entry for the same Telegram id.
        if (id == superId) fail("supergod_cannot_be_observer")
        val o = observers.firstOrNull { it.telegramId == id }
        if (o != null) o.label = p.optString("label") else observers += Observer(nextId(), id, p.optString("label"))
        ok()
    },
    "remove_observer" to { p ->
        superAuth(p)
        // removeIf reports whether anything was removed, which separates an unknown id from a
        // removed one.
        if (!observers.removeIf { it.telegramId == p.optLong("observer_id") }) fail("invalid_observer")
        ok()
    },
    // ── Roles ──
    "active_roles" to { _ -> ok().put("roles", rolesJson(roles.values.filter { it.active })) },
    "list_roles" to { p -> roleAuth(p); ok().put("roles", rolesJson(roles.values)) },
    "save_role" to { p ->
        roleAuth(p)
        // role_id 0, which optInt also gives when the field is missing, means a new role. Any
        // other id must already exist.
        val id = p.optInt("role_id")
        val title = p.optString("title").trim()
        val team = p.optString("team")
        // The citizen's title is reserved for the built-in citizen. Titles are compared after
        // trimming, and a role may keep its own title but not take another role's.
        if (title == citizen.title) fail("simple_citizen_reserved")
        // A missing action_count counts as 1 and passes. An action_count of 0 or below fails, as
        // does a team outside TEAMS.
        if (title.isEmpty() || team !in TEAMS || p.optInt("action_count", 1) < 1) fail("invalid_role")
        if (roles.values.any { it.title == title && it.id != id }) fail("duplicate_role")
        // A new role is stored in roles before its fields are filled. Every field below is
        // overwritten from the payload, so an omitted field is cleared rather than kept; for
        // example, a missing description becomes "".
        val r = if (id == 0) Role(nextId(), title, team).also { roles[it.id] = it } else roles[id] ?: fail("role_not_found")
        r.title = title
        r.team = team
        r.description = p.optString("description")
        r.hasNight = p.optBoolean("has_night_action")
        r.multiAct = p.optBoolean("multi_act")
        r.actionDescription = p.optString("action_description")
        r.actionCount = p.optInt("action_count", 1)
        // An absent or blank action_kind becomes "other".
        r.actionKind = p.optString("action_kind", "other").ifBlank { "other" }
        r.displayOrder = p.optInt("display_order")
        r.imageUrl = p.optString("image_url")
        ok().put("role_id", r.id)
    },
    "toggle_role" to { p ->
        roleAuth(p)
        (roles[p.optInt("role_id")] ?: fail("role_not_found")).active = p.optBoolean("active")
        ok()
    },
    "delete_role" to { p ->
        roleAuth(p)
        val id = p.optInt("role_id")
        roles.remove(id) ?: fail("role_not_found")
        // The deleted id is also dropped from every scenario's roles and multi maps, so no
        // scenario keeps pointing at it.
        scenarios.values.forEach { it.roles -= id; it.multi -= id }
        ok()
    },
    // ── Scenarios ──
    "active_scenarios" to { _ -> ok().put("scenarios", JSONArray(scenarios.values.filter { it.active }.map { it.json() })) },
    "list_scenarios" to { p -> roleAuth(p); ok().put("scenarios", JSONArray(scenarios.values.map { it.json() })) },
    "save_scenario" to { p ->
        roleAuth(p)
        val id = p.optInt("scenario_id")
        val name = p.optString("name").trim()
        val capacity = p.optInt("capacity")
        if (name.isEmpty()) fail("invalid_scenario_name")
        if (scenarios.values.any { it.name == name && it.id != id }) fail("duplicate_scenario")
        // Capacity must be 3 to 30 inclusive, the same range create_game checks.
        if (capacity !in 3..30) fail("invalid_capacity")
        // Counts of zero or less are dropped before the keys are checked. Each remaining key must
        // be a numeric id other than 0 that exists in roles. For example, {"4": 2, "7": 0} keeps
        // only role 4 with two seats.
        val rs = p.intMap("roles").filterValues { it > 0 }.mapKeys { (k, _) ->
            val rid = k.toIntOrNull() ?: fail("invalid_scenario_roles")
            if (rid == 0) fail("simple_citizen_auto")
            if (rid !in roles) fail("invalid_scenario_roles")
            rid
        }
        // Only named roles are summed. With capacity 10 and roles summing to 7, the other 3 seats
        // are left for citizens.
        if (rs.values.sum() > capacity) fail("too_many_roles")
        // multi keys are parsed but not checked against roles. Non-numeric keys are dropped
        // without an error, and values are kept as given, zeros included.
        val multi = p.intMap("multi").mapNotNull { (k, v) -> k.toIntOrNull()?.let { it to v } }.toMap()
        val s = if (id == 0) Scenario(nextId(), name, capacity, rs).also { scenarios[it.id] = it }
            else scenarios[id] ?: fail("scenario_not_found")
        s.name = name
        s.capacity = capacity
        s.roles = rs
        s.multi = multi
        // cfg is replaced by the payload's object, or set to null when none was sent.
        s.cfg = p.optJSONObject("cfg")
        s.description = p.optString("description")
        ok().put("scenario_id", s.id)
    },
    "toggle_scenario" to { p ->
        roleAuth(p)
        (scenarios[p.optInt("scenario_id")] ?: fail("scenario_not_found")).active = p.optBoolean("active")
        ok()
    },
    "delete_scenario" to { p ->
        roleAuth(p)
        scenarios.remove(p.optInt("scenario_id")) ?: fail("scenario_not_found")
        ok()
    },
    "save_scenario_image" to { p ->
        roleAuth(p)
        // The scenario lookup comes first, so an unknown id fails before saveImage is called.
        val s = scenarios[p.optInt("scenario_id")] ?: fail("scenario_not_found")
        s.imageUrl = saveImage(p.optString("image_base64"), p.optString("image_mime"))
        ok().put("image_url", s.imageUrl)
    },
    // ── About, home banner, ads ──
    "get_about" to { _ -> ok().put("text", aboutText) },
    "save_about" to { p -> superAuth(p); aboutText = p.optString("text"); ok() },
    "home_banner" to { _ -> ok().put("image_url", bannerUrl).put("active", bannerUrl.isNotEmpty()) },
    "save_home_banner" to { p ->
        superAuth(p)
        // home_banner reports active from whether bannerUrl is set, so delete_home_banner's
        // clearing turns the banner off.
        bannerUrl = saveImage(p.optString("image_base64"), p.optString("image_mime"))
        ok().put("image_url", bannerUrl)
    },
    "delete_home_banner" to { p -> superAuth(p); bannerUrl = ""; ok() },
    "list_ads" to { p -> superAuth(p); ok().put("ads", JSONArray(ads.values.map { adJson(it) })).put("mode", adsMode) },
    "app_banners" to { _ ->
        val today = LocalDate.now().toString()
        // Only active home ads that have an image and fall within their dates are sent. Dates are
        // cut to their first ten characters, so yyyy-MM-ddTHH:mm becomes yyyy-MM-dd and compares
        // as text with today's ISO date. Both ends are inclusive, and a blank date leaves that end
        // open. Random mode reshuffles on every call, while sequential mode orders by slot.
        ok().put("ads", JSONArray(ads.values.filter {
            it.active && it.atHome && it.imageUrl.isNotEmpty() &&
                (it.startsAt.isBlank() || it.startsAt.take(10) <= today) && (it.endsAt.isBlank() || it.endsAt.take(10) >= today)
        }.let { if (adsMode == "random") it.shuffled() else it.sortedBy { a -> a.slot } }.map { adJson(it) }))
    },
    "set_ads_mode" to { p ->
        superAuth(p)
        val m = p.optString("mode")
        // Only these two mode names are accepted; list_ads reports whichever is current.
        if (m !in listOf("random", "sequential")) fail("invalid_ad_mode")
        adsMode = m
        ok()
    },
    "save_ad" to { p ->
        superAuth(p)
        val slot = p.optInt("slot")
        // Slots run from 1 to 10, and saving a slot replaces the whole ad in it.
        if (slot !in 1..10) fail("invalid_ad_slot")
        // Without image_base64, the slot keeps its earlier image, or has none if the slot is new.
        // With it, a missing image_mime is taken as image/png.
        val img = if (p.has("image_base64")) saveImage(p.optString("image_base64"), p.optString("image_mime", "image/png"))
            else ads[slot]?.imageUrl ?: ""
        // When absent, active and at_role default to true and the other flags to false, matching
        // AdConfig's defaults.
        ads[slot] = Ad(slot, p.optString("caption"), img, p.optBoolean("active", true), p.optBoolean("at_join"),
            p.optBoolean("at_role", true), p.optBoolean("at_end"), p.optBoolean("at_home"),
            p.optString("starts_at"), p.optString("ends_at"))
        ok().put("image_url", img)
    },
    "delete_ad" to { p ->
        superAuth(p)
        // An empty slot is refused with invalid_ad_slot, the same code that an out-of-range slot
        // gets in save_ad.
        ads.remove(p.optInt("slot")) ?: fail("invalid_ad_slot")
        ok()
    },
)

/**
 * The field names are the same snake_case keys that save_ad reads, so an ad listed by list_ads can
 * be sent back unchanged.
 */
private fun adJson(a: Ad): JSONObject = JSONObject().put("slot", a.slot).put("caption", a.caption)
    .put("image_url", a.imageUrl).put("active", a.active).put("at_join", a.atJoin).put("at_role", a.atRole)
    .put("at_end", a.atEnd).put("at_home", a.atHome).put("starts_at", a.startsAt).put("ends_at", a.endsAt)
