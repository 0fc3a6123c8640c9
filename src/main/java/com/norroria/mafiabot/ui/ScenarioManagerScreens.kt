/*
 * Admin screens for scenarios: a list with toggle, edit, delete and image upload, and an edit form
 * that round-trips a scenario's JSON cfg. The form parses cfg once and edits the gun and sniper
 * tiers as state lists. On save it writes them back into the same JSONObject before serializing
 * it, then calls onSave with the copied scenario and a map of role id to chosen quantity.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun ScenarioManagerScreen(
    scenarios: List<GameScenario>, onBack: () -> Unit, onRefresh: () -> Unit, onCreate: () -> Unit, onEdit: (GameScenario) -> Unit,
    onDelete: (GameScenario) -> Unit, onToggle: (GameScenario, Boolean) -> Unit, onUploadImage: (GameScenario, String, String) -> Unit,
) {
    // Holds the scenario whose upload button was pressed, because the picker callback itself
    // carries only the base64 data and the mime type.
    var target by remember { mutableStateOf<GameScenario?>(null) }
    // An image that arrives while target is null is dropped.
    val pickImage = rememberImagePicker { b64, mime -> target?.let { onUploadImage(it, b64, mime) } }
    AdminPage("مدیریت سناریوها", onBack) {
        GoldButton("سناریو جدید", onClick = onCreate)
        GoldButton("بروزرسانی فهرست", onClick = onRefresh)
        scenarios.forEach { s ->
            AdminItem(s.name, "${faDigits(s.capacity)} بازیکن · ${if (s.active) "فعال" else "غیرفعال"}") {
                if (s.imageUrl.isNotEmpty()) RemoteThumb(s.imageUrl, Icons.Default.Image, NeonBlue, Modifier.size(36.dp).clip(RoundedCornerShape(8.dp)))
                ActiveToggle(s.active) { onToggle(s, it) }
                AdminAction("ویرایش") { onEdit(s) }
                // target has to be set before pickImage() so that the picked image is uploaded for
                // this row's scenario.
                AdminAction("آپلود عکس", NeonBlue) { target = s; pickImage() }
                AdminAction("حذف", TeamRed) { onDelete(s) }
            }
        }
    }
}

// cfg keeps the tiers as {"gun_tiers": [{min, max, war, fake}], "sniper_tiers": [{min, max, shots}], "gun_burn": bool}.
private fun JSONObject.tiers(key: String, a: String, b: String?) = optJSONArray(key)?.let { arr ->
    (0 until arr.length()).map { arr.getJSONObject(it).run { CfgTier(optInt("min"), optInt("max"), optInt(a), if (b == null) 0 else optInt(b)) } }
}.orEmpty()

/**
 * Replaces key with a fresh array built from tiers. The second value is written only when b is
 * non-null, matching how tiers() reads it, and put returns the same object, which lets the save
 * step chain calls.
 */
private fun JSONObject.putTiers(key: String, a: String, b: String?, tiers: List<CfgTier>) = put(key, JSONArray(tiers.map {
    JSONObject().put("min", it.min).put("max", it.max).put(a, it.a).apply { if (b != null) put(b, it.b) }
}))

@Composable
internal fun ScenarioEditScreen(scenario: GameScenario, roles: List<GameRole>, onBack: () -> Unit, onSave: (GameScenario, Map<Int, Int>) -> Unit) {
    // Unparseable cfg falls back to an empty object. Because this same object is mutated and
    // serialized on save, any keys other than the three tier settings survive the edit.
    val cfg = remember(scenario) { runCatching { JSONObject(scenario.cfg) }.getOrElse { JSONObject() } }
    val name = remember(scenario) { mutableStateOf(scenario.name) }
    val capacity = remember(scenario) { mutableIntStateOf(scenario.capacity) }
    val description = remember(scenario) { mutableStateOf(scenario.description) }
    // Maps role id to quantity; a role that is not in the map counts as 0.
    val counts = remember(scenario) { mutableStateMapOf<Int, Int>().apply { scenario.roles.forEach { put(it.role.id, it.qty) } } }
    val multi = remember(scenario) { mutableStateMapOf<Int, Int>().apply { putAll(scenario.multi) } }
    // A missing gun_tiers or sniper_tiers array yields an empty list, and missing numbers inside a
    // tier read as 0.
    val gunTiers = remember(scenario) { cfg.tiers("gun_tiers", "war", "fake").toMutableStateList() }
    val sniperTiers = remember(scenario) { cfg.tiers("sniper_tiers", "shots", null).toMutableStateList() }
    val gunBurn = remember(scenario) { mutableStateOf(cfg.optBoolean("gun_burn")) }
    AdminPage(if (scenario.id == 0) "سناریو جدید" else "ویرایش سناریو", onBack) {
        AdminField("نام سناریو", name)
        CfgLine("ظرفیت (تعداد بازیکن)", capacity.intValue, { capacity.intValue = it }, 3, 60)
        AdminField("توضیح سناریو", description, lines = 3)
        AdminHeading("نقش‌ها")
        // chosen adds up only roles that are present in roles, so a quantity stored for a role
        // missing from that list is not counted.
        val chosen = roles.sumOf { counts[it.id] ?: 0 }
        Text("${faDigits(chosen)} نقش انتخاب شده؛ بقیه شهروند ساده", color = TextMuted, fontSize = 12.sp)
        roles.forEach { r -> CfgLine("${r.title} (${teamLabel(r.team)})", counts[r.id] ?: 0, { counts[r.id] = it }, 0, 10) }
        // Roles with multiAct and a quantity of at least one get a per-night line, which shows 1
        // until it is set.
        val multiRoles = roles.filter { it.multiAct && (counts[it.id] ?: 0) > 0 }
        if (multiRoles.isNotEmpty()) AdminHeading("اکت‌های نقش‌های مولتی‌اکت")
        multiRoles.forEach { r -> CfgLine("${r.title}: هر شب چند ${actionKindLabel(r.actionKind)}", multi[r.id] ?: 1, { multi[r.id] = it }, 1, 10) }
        AdminHeading("تفنگ‌ها", TeamGreen)
        ScenarioEditGunCard(gunTiers, gunBurn)
        AdminHeading("تک‌تیرانداز", TeamGreen)
        ScenarioEditSniperCard(sniperTiers)
        GoldButton("ذخیره سناریو") {
            // Writes the edited tiers and the burn flag into cfg before cfg is serialized below.
            cfg.putTiers("gun_tiers", "war", "fake", gunTiers).putTiers("sniper_tiers", "shots", null, sniperTiers).put("gun_burn", gunBurn.value)
            // Roles left at zero are dropped, so picked names only the roles actually used in the
            // scenario.
            val picked = roles.associate { it.id to (counts[it.id] ?: 0) }.filterValues { it > 0 }
            // multi keeps entries only for the multi-act roles currently in use. autoCitizens
            // fills the remaining capacity: capacity 10 with 7 roles chosen gives 3, and 12 chosen
            // gives 0 instead of a negative count.
            onSave(
                scenario.copy(
                    name = name.value.trim(), capacity = capacity.intValue, description = description.value.trim(), cfg = cfg.toString(),
                    multi = multi.filterKeys { id -> multiRoles.any { it.id == id } }, selectedRoles = chosen,
                    autoCitizens = (capacity.intValue - chosen).coerceAtLeast(0),
                ),
                picked,
            )
        }
    }
}
