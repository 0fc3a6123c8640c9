/*
 * Two read-only tutorial screens: a list of scenarios and a detail view of one scenario's roles.
 * The list shows exactly one state at a time, and tapping a card passes that scenario to onOpen.
 * The detail screen takes the scenario as a nullable value and shows a placeholder when none is
 * set.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.TheaterComedy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norroria.mafiabot.data.GameScenario

// The scenarios to learn: loading, an error with a retry, or the list that opens a scenario.
@Composable
internal fun ScenarioTutorialScreen(scenarios: List<GameScenario>, loading: Boolean, error: String?, onBack: () -> Unit, onReload: () -> Unit, onOpen: (GameScenario) -> Unit) {
    SimplePage("آموزش سناریوها", onBack) {
        RtlColumn {
            // Branch order matters: loading wins over an error and an error wins over an empty
            // list, so an old error is hidden while a reload runs.
            when {
                loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = NeonGold)
                error != null -> { PlayerLine(error, TeamRed); GoldButton("تلاش دوباره", onClick = onReload) }
                scenarios.isEmpty() -> PlayerLine("سناریویی برای آموزش ثبت نشده است.", TextMuted)
                else -> scenarios.forEach { s ->
                    PlayerCard(NeonBlue, { onOpen(s) }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RemoteThumb(s.imageUrl, Icons.Default.TheaterComedy, NeonGold, Modifier.size(48.dp))
                            Spacer(Modifier.width(10.dp))
                            PlayerLine("${s.name}\n${faDigits(s.capacity)} نفر", size = 17)
                        }
                    }
                }
            }
        }
    }
}

// One scenario: its description, then its roles ordered mafia → city → independent, godfather first.
@Composable
internal fun ScenarioTutorialDetailScreen(scenario: GameScenario?, onBack: () -> Unit) {
    // With no scenario, the page title falls back to the generic tutorial title.
    SimplePage(scenario?.name ?: "آموزش سناریو", onBack) {
        RtlColumn {
            // Returns only from the column's lambda, after the placeholder text, so nothing below
            // runs without a scenario.
            if (scenario == null) { PlayerLine("سناریویی انتخاب نشده است.", TextMuted); return@RtlColumn }
            PlayerLine("${faDigits(scenario.capacity)} نفر", NeonGold, 17)
            if (scenario.description.isNotBlank()) PlayerLine(scenario.description)
            scenario.roles.sortedWith(ScenarioTutorialGodfatherComparator(ScenarioTutorialTeamComparator())).forEach { e ->
                val c = teamColor(e.role.team)
                // One colour taken from the role's team tints the card, the thumbnail fallback
                // icon and the title line.
                PlayerCard(c) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RemoteThumb(e.role.imageUrl, Icons.Default.Person, c, Modifier.size(44.dp))
                        Spacer(Modifier.width(10.dp))
                        PlayerLine("${e.role.title} × ${faDigits(e.qty)}   (${teamLabel(e.role.team)})", c, 17)
                    }
                    // A blank role description is replaced by the generated text for the role's
                    // title and team.
                    val d = e.role.description.ifBlank { defaultRoleDescription(e.role.title, e.role.team) }
                    if (d.isNotBlank()) PlayerLine(d, TextMuted, 13)
                }
            }
        }
    }
}
