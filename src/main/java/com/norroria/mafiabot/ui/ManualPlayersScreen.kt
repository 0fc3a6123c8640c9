/*
 * Shows an editable list of player names held in a snapshot list, so each edit redraws the page.
 * The caller owns the list and decides through onAddSlot and onRemoveSlot how it grows or shrinks.
 * The page itself only writes to the slots that already exist.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// One name field per slot; slots are added or removed at the end.
@Composable
internal fun ManualPlayersScreen(names: SnapshotStateList<String>, onBack: () -> Unit, onAddSlot: () -> Unit, onRemoveSlot: () -> Unit, onNext: () -> Unit) {
    SimplePage("نام بازیکنان", onBack) {
        RtlColumn {
            // Each field writes back through its index i. The label shows i + 1, so the first slot
            // reads as player 1, in Persian digits.
            names.forEachIndexed { i, n ->
                OutlinedTextField(
                    n, { names[i] = it }, Modifier.fillMaxWidth().padding(vertical = 3.dp), singleLine = true,
                    label = { Text("بازیکن ${faDigits(i + 1)}") },
                    colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = NeonGold, unfocusedBorderColor = NeonBlue, focusedLabelColor = NeonGold, unfocusedLabelColor = TextMuted),
                )
            }
            // The two buttons get equal weights, so each takes half of the row.
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), Arrangement.spacedBy(8.dp)) {
                Box(Modifier.weight(1f)) { GoldButton("افزودن بازیکن", onClick = onAddSlot) }
                Box(Modifier.weight(1f)) { GoldButton("حذف آخرین", onClick = onRemoveSlot) }
            }
            // The count is names.size, so empty slots are counted too. Three slots with one left
            // blank still show 3.
            GoldButton("ادامه (${faDigits(names.size)} نفر)", onClick = onNext)
        }
    }
}
