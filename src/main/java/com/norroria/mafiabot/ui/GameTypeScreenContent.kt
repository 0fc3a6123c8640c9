/*
 * Draws a scenario-selection screen: a centered title across the top and two boxed groups, each
 * with a large heading over a smaller, dimmer subtitle. Every position and size goes through the
 * DesignMetrics passed in, and every font size goes through textSize. Absolute offsets place each
 * element independently, so moving one does not shift the others.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

internal class GameTypeScreenContent(
    private val textSize: (Int) -> TextUnit,
    private val m: DesignMetrics,
) {
    @Composable
    fun Content() {
        Text("انتخاب سناریو", Modifier.absoluteOffset(0.dp, m.y(732)).width(1024 * m.u), Color.White, fontSize = textSize(62), fontFamily = TitrFont, textAlign = TextAlign.Center)
        // The first box runs from design row 945 to 1105, so its height is m.y(1105) minus
        // m.y(945). The heading and subtitle are centered inside it both ways.
        Column(Modifier.absoluteOffset(m.x(285), m.y(945)).size(547 * m.u, m.y(1105) - m.y(945)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("سناریوهای پیش\u200cفرض", color = Color.White, fontSize = textSize(54), fontFamily = TitrFont, softWrap = false, maxLines = 1)
            Text("سناریوهای آماده و استاندارد", color = Color.White.copy(alpha = 0.85f), fontSize = textSize(32), fontFamily = TitrFont, softWrap = false, maxLines = 1)
        }
        // This box has the same shape as the first one, but spans design rows 1210 to 1375.
        Column(Modifier.absoluteOffset(m.x(285), m.y(1210)).size(547 * m.u, m.y(1375) - m.y(1210)), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("سناریوهای دلخواه", color = Color.White, fontSize = textSize(54), fontFamily = TitrFont, softWrap = false, maxLines = 1)
            Text("سناریوهای ذخیره\u200cشده شما", color = Color.White.copy(alpha = 0.85f), fontSize = textSize(32), fontFamily = TitrFont, softWrap = false, maxLines = 1)
        }
    }
}
