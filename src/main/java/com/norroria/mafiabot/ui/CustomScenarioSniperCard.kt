/*
 * Renders one config line in the caller's column that edits a caller-owned shot count directly,
 * passing an explicit 0 to 10 range.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/** Card content for the sniper's shot count. */
class CustomScenarioSniperCard(
    private val sniperN: MutableIntState
) {
    @Composable
    fun ColumnScope.CfgCard() {
        CfgLine("تعداد تیر در کل بازی", sniperN.intValue, onValueChange = { sniperN.intValue = it }, min = 0, max = 10)
    }
}
