/*
 * Shows the gun section of the scenario editor: a tier editor over the caller's gunTiers list,
 * then a right-aligned label with a toggle bound to gunBurn.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ScenarioEditGunCard(gunTiers: SnapshotStateList<CfgTier>, gunBurn: MutableState<Boolean>) {
    // The SnapshotStateList itself is passed, not a copy, so any change TierEditor makes is
    // visible in the caller's state.
    TierEditor(gunTiers, "جنگی", "مشقی", TeamGreen)
    Row(Modifier.fillMaxWidth().height(36.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text("گان جنگی استفاده‌نشده بسوزد (دارنده بیرون برود)", color = Color.White, fontSize = 12.sp, modifier = Modifier.weight(1f), textAlign = TextAlign.Right)
        // The toggle shows gunBurn.value and writes the new value straight back, so the caller
        // owns this flag.
        ActiveToggle(gunBurn.value) { gunBurn.value = it }
    }
}
