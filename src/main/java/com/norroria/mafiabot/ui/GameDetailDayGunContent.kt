/*
 * Builds the day-phase confirmation panel from the game's day guns and the current elimination
 * selection. Guns still unused by a living holder with every shot left produce a highlighted
 * warning naming each holder by seat number and name, with an extra clause when gunBurnOn is true.
 * A prompt follows in every case, and its wording depends on whether any player is selected. The
 * function only reads its state holders and never writes them.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norroria.mafiabot.data.DayGun
import com.norroria.mafiabot.data.GameStateResult

@Composable
internal fun GameDetailDayGunContent(
    dayGuns: MutableState<List<DayGun>>,
    game: GameStateResult,
    eliminationSelection: SnapshotStateList<Int>,
    names: String,
    gunBurnOn: MutableState<Boolean>
) {
    // A gun is kept only if its type matches the literal, it is unused, its holder is alive and
    // shotsLeft is at least shots, so a gun with one of two shots spent is left out.
    val unusedWar = dayGuns.value.filter { it.type == "جنگی" && !it.used && it.alive && it.shotsLeft >= it.shots }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (unusedWar.isNotEmpty()) {
            // Keyed on game so the label lambda is rebuilt when the player list changes; if no
            // player matches holderId, idx is -1 and the label shows seat 0.
            val holderLabel = remember(game) {
                { g: DayGun ->
                    val idx = game.players.indexOfFirst { it.id == g.holderId }
                    "شماره ${faDigits(idx + 1)} (${g.holderName})"
                }
            }
            val nightInfo = if (gunBurnOn.value) "؛ گان در دستش سوخت و از بازی بیرون می\u200cرود." else "."
            Text(
                text = "⚠️ " + unusedWar.joinToString("، ", transform = holderLabel) + " گان جنگی داشت و استفاده نکرد" + nightInfo,
                modifier = Modifier.fillMaxWidth().background(Color(0xFF3A2A06).copy(alpha = 0.6f), RoundedCornerShape(10.dp)).padding(8.dp),
                color = Color(0xFFFFC857),
                fontSize = 14.sp,
                textAlign = TextAlign.Right,
                lineHeight = 22.sp
            )
            Spacer(Modifier.height(8.dp))
        }
        // An empty eliminationSelection gives the no-elimination prompt; otherwise names is
        // inserted as passed in.
        Text(
            text = if (eliminationSelection.isEmpty()) "امروز خروجی ندارد. بازی به شب برود؟" else "آیا بازیکن $names خروجی روز است؟",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White, textAlign = TextAlign.Right, lineHeight = 24.sp
        )
    }
}
