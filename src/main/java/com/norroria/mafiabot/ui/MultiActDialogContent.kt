/*
 * Renders a dialog body where the user sets how many actions per night each listed role gets, one
 * row per role with minus and plus steppers. Counts live in the caller-owned SnapshotStateMap
 * keyed by role id, so each tap writes there and recomposes the row; a role with no entry is shown
 * as 1. Confirm hands onConfirm a plain copy of the map, while dismiss only calls onDismiss.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GameRole
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

@Composable
internal fun MultiActDialogContent(roles: List<GameRole>, values: SnapshotStateMap<Int, Int>, onDismiss: () -> Unit, onConfirm: (Map<Int, Int>) -> Unit) {
    Column(Modifier.fillMaxWidth(0.92f).heightIn(max = 640.dp).neonPanel(NeonGold, 28.dp).padding(18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("تنظیم اکت‌های شب", Modifier.fillMaxWidth(), color = Color.White, fontSize = 22.sp, textAlign = TextAlign.Right)
        Text("برای نقش‌های مولتی‌اکت مشخص کنید هر شب چند اکت دارند.", Modifier.fillMaxWidth(), color = Color.White.copy(alpha = .65f), fontSize = 12.sp, textAlign = TextAlign.Right)
        Spacer(Modifier.height(10.dp))
        // weight(1f, false) lets the role list shrink and scroll once the panel hits its 640dp
        // cap, without stretching to fill the height when the list is short.
        Column(Modifier.weight(1f, false).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            roles.forEach { r ->
                val c = when (r.team) { "mafia" -> TeamRed; "city" -> TeamGreen; else -> TeamPurple }
                // Row tint follows the team string: "mafia" is red, "city" is green, and any other
                // value is purple, drawn at 12% alpha for the fill and 50% for the border.
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp).background(c.copy(alpha = .12f), RoundedCornerShape(16.dp)).border(1.dp, c.copy(alpha = .5f), RoundedCornerShape(16.dp)).padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(r.title, Modifier.fillMaxWidth(), color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Right)
                        Text("هر شب چند ${actionKindLabel(r.actionKind)}؟", Modifier.fillMaxWidth(), color = Color.White.copy(alpha = .6f), fontSize = 11.sp, textAlign = TextAlign.Right)
                    }
                    // Decrement floors at 1: a role with no entry reads as 1, becomes 0 and is
                    // coerced back to 1, so a tap there stores 1 without lowering the count.
                    CustomStepButton(Icons.Default.Remove) { values[r.id] = ((values[r.id] ?: 1) - 1).coerceAtLeast(1) }
                    // Shows the stored count, falling back to 1 for roles that have no entry yet.
                    Text(faDigits(values[r.id] ?: 1), Modifier.width(42.dp), color = NeonGold, fontSize = 22.sp, textAlign = TextAlign.Center)
                    // Increment caps at 10, so 10 + 1 is stored as 10; a role with no entry starts
                    // from 1, so its first tap stores 2.
                    CustomStepButton(Icons.Default.Add) { values[r.id] = ((values[r.id] ?: 1) + 1).coerceAtMost(10) }
                }
            }
        }
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // toMap copies the state map, so later edits do not change what onConfirm received;
            // roles that were never tapped and were not pre-filled are absent from it rather than
            // set to 1.
            Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { GoldButton("تأیید و ادامه") { onConfirm(values.toMap()) } }
            TextButton(onDismiss) { Text("انصراف", color = Color.White.copy(alpha = .72f), fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Clip) }
        }
    }
}
