/*
 * Shows a player count as one line of text: the number in a fixed highlight colour at the larger
 * size, then a smaller white unit word.
 */
package com.norroria.mafiabot.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.times

@Composable
internal fun ManualPlayerCountLabel(density: Density, players: Int, m: DesignMetrics) {
    val label = buildAnnotatedString {
        withStyle(SpanStyle(color = Color(0xFFFFD84A))) { append(faDigits(players)) }
        append(" ")
        // Both sizes multiply m.u and convert through density to sp, so 46 against the outer 74
        // keeps the unit word at 46/74 (about 62%) of the number's size whatever m.u is.
        withStyle(SpanStyle(color = Color.White, fontSize = with(density) { (46 * m.u).toSp() })) { append("نفر") }
    }
    Text(label, fontSize = with(density) { (74 * m.u).toSp() }, fontFamily = TitrFont)
}
