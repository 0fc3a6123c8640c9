/*
 * Renders gun settings in the caller's column as two integer config lines and a labelled toggle
 * row. Each control reads a caller-owned state object and writes edits straight back to it, so the
 * class holds no state of its own.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Card content for the gun counts and the burn-unused-gun toggle. */
class CustomScenarioGunCard(
    private val gunWar: MutableIntState,
    private val gunFake: MutableIntState,
    private val burn: MutableState<Boolean>
) {
    @Composable
    fun ColumnScope.CfgCard() {
        // Neither count passes min or max, so both take CfgLine's defaults, unlike the bounded
        // doctor and sniper lines.
        CfgLine("تعداد تفنگ جنگی", gunWar.intValue, onValueChange = { gunWar.intValue = it })
        CfgLine("تعداد تفنگ مشقی", gunFake.intValue, onValueChange = { gunFake.intValue = it })
        // The label's weight(1f) takes all the width the toggle does not need, so the toggle sits
        // at the row's far end.
        Row(modifier = Modifier.fillMaxWidth().height(36.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("گان جنگی استفاده‌نشده بسوزد (دارنده بیرون برود)", color = Color.White, fontSize = 12.sp, modifier = Modifier.weight(1f), textAlign = TextAlign.Right)
            ActiveToggle(burn.value, onToggle = { burn.value = it })
        }
    }
}
