/*
 * Shows the scenarios as cards the host can tap, each with an image, name, capacity and role
 * summary, under a line with the current player count.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TheaterComedy
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norroria.mafiabot.data.GameScenario

// The active scenarios; one whose capacity is not the player count reports onCapacityError.
@Composable
internal fun ScenarioSelectScreen(scenarios: List<GameScenario>, onBack: () -> Unit, playerCount: Int, onSelect: (GameScenario) -> Unit, onCapacityError: (GameScenario) -> Unit) {
    SimplePage("انتخاب سناریو", onBack) {
        RtlColumn {
            PlayerLine("تعداد بازیکنان: ${faDigits(playerCount)} نفر", NeonGold, 16)
            // Because inactive scenarios are filtered out first, a list holding only inactive ones
            // shows the empty message.
            val list = scenarios.filter { it.active }
            if (list.isEmpty()) PlayerLine("سناریوی فعالی وجود ندارد.", TextMuted)
            list.forEach { s ->
                val fits = s.capacity == playerCount
                // The match must be exact: a 10-player scenario with 9 players does not fit, so it
                // gets the muted colour and a tap goes to the error callback.
                PlayerCard(if (fits) NeonGold else Muted, { if (fits) onSelect(s) else onCapacityError(s) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RemoteThumb(s.imageUrl, Icons.Default.TheaterComedy, NeonGold, Modifier.size(48.dp))
                        Spacer(Modifier.width(10.dp))
                        PlayerLine("${s.name}\n${faDigits(s.capacity)} نفر", size = 17)
                    }
                    // The summary lists each role title with its quantity in Persian digits, and
                    // it is shown only when the scenario has roles.
                    s.roles.takeIf { it.isNotEmpty() }?.let { r -> PlayerLine(r.joinToString("، ") { "${it.role.title} ${faDigits(it.qty)}" }, TextMuted, 12) }
                }
            }
        }
    }
}
