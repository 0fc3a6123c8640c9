/*
 * Builds a full-width, vertically scrolling page from slices of a 1024-pixel-wide design image,
 * with fixed-height strips and stretchable gaps. One pass over the constraints works out the
 * scale, the system-bar insets and each gap's height. The result is packed into DesignMetrics so
 * the overlay gets the same numbers the column was laid out with.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

/**
 * Stacks [parts] at full width, scaled from a 1024-wide design. Strips keep their scaled height, gaps
 * share the remaining height by weight, and [overlay] is drawn over the whole scrolling page.
 */
@Composable
internal fun DesignImagePage(
    parts: List<DesignPart>,
    topEdge: Int,
    overlay: @Composable BoxScope.(DesignMetrics) -> Unit,
) {
    BoxWithConstraints {
        // Dp per design pixel: on a 412dp-wide screen this is about 0.402, so a strip 300 pixels
        // tall is drawn about 121dp high.
        val scale = maxWidth / 1024f
        val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
        // Only strips count here, in source pixels; gaps have no fixed height of their own.
        val stripTotal = parts.filterIsInstance<DesignPart.Strip>().sumOf { it.srcBottom - it.srcTop }
        // If the strips and insets already exceed the screen, this clamps to zero, so every gap
        // collapses and the page just scrolls.
        val free = (maxHeight - topInset - bottomInset - stripTotal * scale).coerceAtLeast(0.dp)
        val weights = parts.filterIsInstance<DesignPart.Gap>().map { it.weight }
        val totalWeight = weights.sum()
        // With weights 1 and 3 and 200dp free, the gaps get 50dp and 150dp; when all weights are
        // zero every gap is 0dp instead of dividing by zero.
        val gapHeights = weights.map { if (totalWeight > 0f) free * (it / totalWeight) else 0.dp }
        val metrics = DesignMetrics(scale, parts, gapHeights, topInset)

        // The status-bar area is covered by the [topEdge] image; the navigation-bar area gets a solid fill.
        Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Column(Modifier.fillMaxWidth()) {
                if (topInset > 0.dp) {
                    Image(
                        painterResource(topEdge), null,
                        Modifier.fillMaxWidth().height(topInset), contentScale = ContentScale.FillBounds,
                    )
                }
                // Indexes gapHeights in list order, which matches the order the Gap parts were
                // filtered above.
                var gapIndex = 0
                parts.forEach { part ->
                    when (part) {
                        is DesignPart.Strip -> Image(
                            painterResource(part.res), null,
                            Modifier.fillMaxWidth().height((part.srcBottom - part.srcTop) * scale),
                            contentScale = ContentScale.FillBounds,
                        )

                        is DesignPart.Gap -> {
                            HomeFiller(part.res, gapHeights[gapIndex])
                            gapIndex++
                        }
                    }
                }
                // Skipped when there is no navigation-bar inset, so nothing extra is added below
                // the last part.
                if (bottomInset > 0.dp) {
                    Box(Modifier.fillMaxWidth().height(bottomInset).background(Color(0xFF05070F)))
                }
            }
            // Overlays match the page extent, so their local coordinates are absolute coordinates.
            Box(Modifier.matchParentSize()) { overlay(metrics) }
        }
    }
}
