// Stands in for the Telegram Mafia bot's game server: the night — options of the acting players,
// logged night actions and mafia shots, preview and result. Not a rules engine: the preview's
// killed players are the targets of the logged mafia shots, a check answers the target's team,
// the god's confirmed list is what goes out, a "gun" action gives the target a day gun, a
// "revive" action brings its target back.
package com.norroria.mafiabot.server

import org.json.JSONArray
import org.json.JSONObject

internal fun ServerState.nightActions(): Map<String, Action> = mapOf(
    "night_options" to { p ->
        val g = game(p, control = false)
        val shooter = g.players.firstOrNull { it.alive && it.role?.team == "mafia" }
        val opts = g.players.filter { it.alive && it.role?.hasNight == true }.sortedBy { it.role!!.displayOrder }.map { pl ->
            val r = pl.role!!
            JSONObject().put("player_id", pl.id).put("display_name", pl.name).put("role_title", r.title)
                .put("role_team", r.team).put("action_description", r.actionDescription).put("action_kind", r.actionKind)
                .put("slots_total", slots(g, pl)).put("slots_used", g.acts.count { it.actorId == pl.id && it.type != SHOT })
                .put("multi_act", r.multiAct).put("configured", !r.multiAct || pl.slots != null || r.id in g.multi)
                .put("disabled", pl.disabled).put("can_night_act", !pl.disabled).put("night_rank", r.displayOrder)
                .put("extra_kind", if (r.actionKind == "gun") "gun" else "").put("stolen", false)
                .put("extra_choices", JSONArray(if (r.actionKind == "gun") GUN_TYPES else emptyList<String>()))
                .put("target_mode", if (r.actionKind == "revive") "eliminated" else "alive")
        }
        ok().put("shooter_player_id", shooter?.id ?: JSONObject.NULL).put("mafia_shots", mafiaShots(g)).put("options", JSONArray(opts))
    },
    "configure_night_actor" to { p ->
        val g = game(p)
        val pl = g.player(p.optInt("actor_player_id"))?.takeIf { it.role?.hasNight == true } ?: fail("invalid_actor")
        pl.slots = p.optInt("count", 1).coerceIn(1, 10)
        pl.disabled = p.optBoolean("disabled")
        ok()
    },
    "set_citizen_night_disabled" to { p ->
        val pl = game(p).player(p.optInt("actor_player_id")) ?: fail("invalid_actor")
        pl.disabled = p.optBoolean("disabled")
        ok()
    },
    "night_action" to { p ->
        val g = night(p)
        val a = g.player(p.optInt("actor_player_id"))?.takeIf { it.alive && it.role?.hasNight == true } ?: fail("invalid_actor")
        if (a.disabled) fail("actor_disabled")
        val kind = a.role!!.actionKind
        val t = g.player(p.optInt("target_player_id")) ?: fail("invalid_target")
        if (kind == "revive") { if (t.alive) fail("target_must_be_eliminated") } else if (!t.alive) fail("target_not_alive")
        val extra = p.optString("extra")
        if (kind == "gun") {
            if (extra.isBlank()) fail("extra_required")
            if (extra !in GUN_TYPES) fail("invalid_extra")
            if (t === a) fail("gunsmith_self")
        }
        val total = slots(g, a)
        val mine = g.acts.filter { it.actorId == a.id && it.type != SHOT }
        val slot = if (p.has("slot")) p.optInt("slot") else (1..total).firstOrNull { s -> mine.none { it.slot == s } } ?: fail("no_slots_left")
        if (slot !in 1..total) fail("no_slots_left")
        g.acts.removeIf { it.actorId == a.id && it.type != SHOT && it.slot == slot }
        g.acts += Act(a.id, slot, kind, t.id, extra)
        ok().put("slot", slot).apply { if (kind == "check") put("check_team", t.role?.team ?: "city") }
    },
    "night_shot" to { p ->
        val g = night(p)
        if (g.players.none { it.alive && it.role?.team == "mafia" }) fail("no_alive_mafia")
        val a = g.player(p.optInt("actor_player_id"))?.takeIf { it.alive && it.role?.team == "mafia" } ?: fail("invalid_shooter")
        val t = g.player(p.optInt("target_player_id")) ?: fail("invalid_target")
        if (!t.alive) fail("target_not_alive")
        val n = p.optInt("shot_no", 1)
        if (n !in 1..mafiaShots(g)) fail("no_slots_left")
        g.acts.removeIf { it.type == SHOT && it.slot == n }
        g.acts += Act(a.id, n, SHOT, t.id, "")
        ok()
    },
    "night_action_clear" to { p ->
        val g = night(p)
        val id = p.optInt("actor_player_id")
        if (p.optBoolean("shot")) g.acts.removeIf { it.type == SHOT } else g.acts.removeIf { it.actorId == id && it.type != SHOT }
        ok()
    },
    "night_actions_list" to { p ->
        val g = game(p, control = false)
        ok().put("actions", JSONArray(g.acts.map { act ->
            val a = g.player(act.actorId)
            val t = g.player(act.targetId)
            JSONObject().put("actor_key", act.actorId.toString()).put("actor_name", a?.name ?: "")
                .put("role_title", if (act.type == SHOT) "مافیا" else a?.role?.title ?: "").put("action_slot", act.slot)
                .put("action_type", act.type).put("target_key", act.targetId.toString()).put("target_name", t?.name ?: "")
        }))
    },
    "night_preview" to { p ->
        val g = game(p, control = false)
        val killed = g.acts.filter { it.type == SHOT }.map { it.targetId }.distinct().filter { g.player(it)?.alive == true }
        val msgs = g.acts.map { act ->
            val t = g.player(act.targetId)?.name ?: "?"
            if (act.type == SHOT) "شات مافیا: $t"
            else {
                val a = g.player(act.actorId)
                val tail = when (act.type) {
                    "check" -> " (${teamFa(g.player(act.targetId)?.role?.team)})"
                    "gun" -> " (تفنگ ${act.extra})"
                    else -> ""
                }
                "${a?.role?.title} (${a?.name}): $t$tail"
            }
        }.ifEmpty { listOf("امشب اکشنی ثبت نشده است.") }
        ok().put("killed_player_ids", JSONArray(killed)).put("messages", JSONArray(msgs))
    },
    "resolve_night" to { p ->
        val g = night(p)
        val out = targets(g, p.optJSONArray("killed_player_ids"))
        val day = (g.dayNo ?: 0) + 1
        out.forEach { it.alive = false; it.eliminatedDay = day }
        g.guns.clear()
        g.reminders.clear()
        g.acts.forEach { act ->
            val t = g.player(act.targetId) ?: return@forEach
            val by = g.player(act.actorId)?.role?.title ?: ""
            when (act.type) {
                "revive" -> { t.alive = true; t.eliminatedDay = null }
                "gun" -> {
                    g.guns += Gun(t.id, act.extra)
                    g.reminders += Reminder("gun", t.id, "${t.name} از $by تفنگ ${act.extra} گرفت.", act.extra)
                }
                "block" -> g.reminders += Reminder("block", t.id, "${t.name} امروز ساکت است ($by).", by)
            }
        }
        g.acts.clear()
        g.phase = "day"
        g.dayNo = day
        ok().put("players", g.playersJson()).put("phase", g.phase)
    },
)

private fun ServerState.night(p: JSONObject): Game = game(p).also { if (it.phase != "night") fail("invalid_phase") }

private fun slots(g: Game, pl: Player): Int {
    val r = pl.role!!
    return pl.slots ?: if (r.multiAct) g.multi[r.id] ?: r.actionCount else r.actionCount
}

private fun mafiaShots(g: Game) = g.cfg.optInt("mafia_shots", 1).coerceIn(1, 4)

private fun teamFa(team: String?) = when (team) {
    "mafia" -> "مافیا"
    "independent" -> "مستقل"
    else -> "شهروند"
}
