/*
 * Lets the user build a custom game. Per-role counts are edited in place in the caller's map,
 * keyed by role title, and chosen and total are recomputed from it on each recomposition. The
 * continue button validates the setup, then either opens the multi-act dialog or starts at once.
 * start writes both pending ApiClient fields before it calls onStart.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import org.json.JSONObject

// A custom game: the player count, each active role's count by team, the config cards of the
// chosen doctor/gun/sniper roles, and the night acts of multi-act roles; the settings go to
// ApiClient.pendingCustomMulti/pendingCustomCfg, which createOnlineGame sends.
@Composable
internal fun CustomScenarioScreen(players: Int, onPlayersChange: (Int) -> Unit, roles: List<GameRole>, counts: MutableMap<String, Int>, onError: (String) -> Unit, onBack: () -> Unit, onStart: () -> Unit) {
    // The defaults are one doctor save a night, one self-save, one war gun, one fake gun, no burn
    // and two sniper shots. Each is sent only when its matching role is chosen.
    val docN = remember { mutableIntStateOf(1) }; val docSelf = remember { mutableIntStateOf(1) }
    val gunWar = remember { mutableIntStateOf(1) }; val gunFake = remember { mutableIntStateOf(1) }
    val burn = remember { mutableStateOf(false) }; val sniperN = remember { mutableIntStateOf(2) }
    // Holds the act count picked per multi-act role, keyed by role id and filled by the dialog.
    val multi = remember { mutableStateMapOf<Int, Int>() }
    val showMulti = remember { mutableStateOf(false) }
    // Counts are keyed by title, so roles that share a title share one count.
    val chosen = roles.filter { (counts[it.title] ?: 0) > 0 }
    val total = chosen.sumOf { counts[it.title] ?: 0 }
    // A role matches by its actionKind or by any keyword found in its title, ignoring case. For
    // example, actionKind "save", or a title containing "doctor", turns on the doctor card.
    fun has(kind: String, vararg words: String) = chosen.any { r -> r.actionKind == kind || words.any { r.title.contains(it, true) } }
    val hasDoc = has("save", "دکتر", "doctor"); val hasGun = has("gun", "تفنگدار", "gunsmith"); val hasSniper = has("snipe", "اسنایپر", "تک‌تیرانداز", "sniper")
    fun start(m: Map<Int, Int>) {
        // The result is keyed by title and maps from ids in m. A multi-act role the dialog left
        // unset gets 1.
        ApiClient.pendingCustomMulti = chosen.filter { it.multiAct }.associate { it.title to (m[it.id] ?: 1) }
        val cfg = JSONObject()
        if (hasDoc) cfg.put("doctor_saves", docN.intValue).put("doctor_self", docSelf.intValue)
        if (hasGun) cfg.put("gun_war", gunWar.intValue).put("gun_fake", gunFake.intValue).put("gun_burn", burn.value)
        if (hasSniper) cfg.put("sniper_shots", sniperN.intValue)
        // The config is an empty string when no doctor, gun or sniper role is chosen.
        ApiClient.pendingCustomCfg = if (cfg.length() > 0) cfg.toString() else ""
        onStart()
    }
    SimplePage("نقش‌ها", onBack, sideTitle = "${faDigits(total)} نقش / ${faDigits(players)} نفر") {
        RtlColumn {
            // The stepper callbacks keep the player count within 5..30.
            PlayerCountStepper(players, { if (players < 30) onPlayersChange(players + 1) }, { if (players > 5) onPlayersChange(players - 1) })
            // For example, 10 players with 7 roles shows 3 citizens. More roles than players shows
            // 0, and continue rejects that setup.
            PlayerLine("جای خالی با شهروند ساده پر می‌شود: ${faDigits((players - total).coerceAtLeast(0))} شهروند", TextMuted, 12)
            listOf("mafia", "city", "independent").forEach { team ->
                val list = roles.filter { if (team == "independent") it.team != "mafia" && it.team != "city" else it.team == team }
                // A team with no roles gets no card.
                if (list.isEmpty()) return@forEach
                val c = teamColor(team)
                PlayerCard(c) {
                    PlayerLine(teamLabel(team), c, 18)
                    list.forEach { r ->
                        val v = counts[r.title] ?: 0
                        Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                            PlayerLine(r.title, if (v > 0) Color.White else TextMuted, 16, Modifier.weight(1f))
                            // A count never drops below zero. Adding has no cap here; the total is
                            // checked on continue.
                            CustomStepButton(Icons.Default.Remove) { if (v > 0) counts[r.title] = v - 1 }
                            Text(faDigits(v), Modifier.width(40.dp), NeonGold, fontSize = 20.sp, textAlign = TextAlign.Center)
                            CustomStepButton(Icons.Default.Add) { counts[r.title] = v + 1 }
                        }
                    }
                }
            }
            // The cards write straight into the states remembered above.
            if (hasDoc) PlayerCard(TeamGreen) { PlayerLine("دکتر", TeamGreen, 16); with(CustomScenarioDoctorCard(docN, docSelf)) { CfgCard() } }
            if (hasGun) PlayerCard(NeonGold) { PlayerLine("تفنگ‌ها", NeonGold, 16); with(CustomScenarioGunCard(gunWar, gunFake, burn)) { CfgCard() } }
            if (hasSniper) PlayerCard(NeonBlue) { PlayerLine("اسنایپر", NeonBlue, 16); with(CustomScenarioSniperCard(sniperN)) { CfgCard() } }
            GoldButton("ادامه") {
                // The empty and over-capacity checks come first, so the multi-act dialog opens
                // only for a valid setup.
                when {
                    total == 0 -> onError("حداقل یک نقش انتخاب کنید.")
                    total > players -> onError("تعداد نقش‌ها (${faDigits(total)}) از تعداد بازیکنان (${faDigits(players)}) بیشتر است.")
                    chosen.any { it.multiAct } -> showMulti.value = true
                    else -> start(emptyMap())
                }
            }
        }
    }
    // Dismissing only hides the dialog and keeps the picks in multi. Confirming hides it, then
    // starts with the dialog's map.
    if (showMulti.value) Dialog(onDismissRequest = { showMulti.value = false }) {
        Rtl { MultiActDialogContent(chosen.filter { it.multiAct }, multi, { showMulti.value = false }) { showMulti.value = false; start(it) } }
    }
}
