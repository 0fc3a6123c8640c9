/*
 * Renders a card listing each day gun from dayGuns, with its holder's seat number, name, type
 * badge and either a shoot button, the recorded target or a gone label. The composable reads
 * gunBurnOn, dayGuns and game, and writes to gunShooter only. A tap on a shoot button stores that
 * gun in gunShooter, so whatever observes that hoisted state decides what happens next.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norroria.mafiabot.data.DayGun
import com.norroria.mafiabot.data.GameStateResult

/**
 * Every parameter is hoisted state or data owned by the caller, and reading .value here makes the
 * card recompose when dayGuns or gunBurnOn change.
 */
@Composable
internal fun GameDetailGuns(
    gunBurnOn: MutableState<Boolean>,
    dayGuns: MutableState<List<DayGun>>,
    game: GameStateResult,
    gunShooter: MutableState<DayGun?>,
) {
    // گان زنی: لیست تفنگ‌های امروز + دکمهٔ شلیک برای تفنگ‌های استفاده‌نشده
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 6.dp)
            .background(
                Brush.verticalGradient(listOf(Color(0xFF2A1A08), Color(0xFF140C04))),
                RoundedCornerShape(14.dp),
            )
            .border(1.dp, NeonGold.copy(alpha = 0.55f), RoundedCornerShape(14.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The header's note that an unused war gun burns is appended only while gunBurnOn is true.
        Text(
            text = "🔫 تفنگ‌های امروز" +
                (if (gunBurnOn.value) " (گان جنگی استفاده‌نشده می‌سوزد)" else ""),
            color = NeonGold, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        )
        // The seat number is the holder's 1-based index in game.players, matched by id. If the
        // holder is not in the list, indexOfFirst gives -1, so the number shown is 0.
        dayGuns.value.forEach { g ->
            val playerNumber = game.players.indexOfFirst { it.id == g.holderId } + 1
            Row(
                Modifier.fillMaxWidth().height(32.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(faDigits(playerNumber), color = NeonGold, fontSize = 12.sp,
                    modifier = Modifier.width(20.dp))
                // Weight 1 gives the name all width left over by the fixed-width cells, and
                // maxLines keeps each row at one line. Holders who are not alive are drawn in
                // Muted.
                Text(g.holderName.mixedText(),
                    color = if (g.alive) Color.White else Muted,
                    fontSize = 14.sp, maxLines = 1,
                    modifier = Modifier.weight(1f))
                // The count suffix shows only for multi-shot guns. For example, shots = 3 gives
                // the type followed by " ×" and faDigits(3), while shots = 1 gives the bare type.
                val typeLabel = g.type + if (g.shots > 1) " ×${faDigits(g.shots)}" else ""
                // Only the exact type string "جنگی" gets the red badge; any other type is drawn
                // blue.
                Text(
                    typeLabel,
                    color = Color.White, fontSize = 11.sp,
                    modifier = Modifier.clip(RoundedCornerShape(50))
                        .background(if (g.type == "جنگی") Color(0xFFB0102E) else Color(0xFF3A5BA8))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
                Spacer(Modifier.width(6.dp))
                // A used gun shows its target only when usedOn is non-blank. A used gun with a
                // blank usedOn falls through to the gone label.
                if (g.used && g.usedOn.isNotBlank()) {
                    Text("شلیک به ${g.usedOn}", color = Color.White.copy(alpha = 0.6f),
                        fontSize = 11.sp, maxLines = 1)
                } else if (!g.used && g.alive) {
                    // The shoot button appears only for an unused gun whose holder is alive.
                    Box(
                        Modifier.height(26.dp).clip(RoundedCornerShape(50))
                            .border(1.dp, NeonGold, RoundedCornerShape(50))
                            .clickable { gunShooter.value = g }
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text("شلیک", color = NeonGold, fontSize = 12.sp) }
                } else {
                    // This label covers a used gun with no recorded target and an unused gun whose
                    // holder is dead.
                    Text("از بین رفت", color = Color.White.copy(alpha = 0.5f), fontSize = 11.sp)
                }
            }
        }
    }
}
