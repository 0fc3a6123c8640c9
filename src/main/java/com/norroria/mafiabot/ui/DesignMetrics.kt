package com.norroria.mafiabot.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times

/**
 * X/Y mappers for the active design: source px → dp. The X axis is the plain
 * uniform rescale by [u]. The Y axis walks the ordered [parts]: each
 * [DesignPart.Strip] maps its slice of source py by [u], and each
 * [DesignPart.Gap] adds its precomputed [gaps] height. A Y below the last part
 * clamps to the end.
 */
internal class DesignMetrics internal constructor(
    val u: Dp,
    private val parts: List<DesignPart>,
    private val gaps: List<Dp>,
    private val topInset: Dp,
) {
    fun x(src: Int): Dp = src * u

    fun y(src: Int): Dp {
        var acc = topInset
        var gi = 0
        for (p in parts) {
            when (p) {
                is DesignPart.Strip -> {
                    // Strips are read in order and the first whose srcBottom reaches src wins, so
                    // they must ascend. With u=2dp, Strip 0..100, a 30dp Gap and Strip 100..300,
                    // y(150) is topInset+330dp.
                    if (src <= p.srcBottom) return acc + (src - p.srcTop) * u
                    acc += (p.srcBottom - p.srcTop) * u
                }
                is DesignPart.Gap -> {
                    // Gaps consume gaps in order, so gaps needs one entry per Gap part.
                    acc += gaps[gi]
                    gi++
                }
            }
        }
        return acc
    }
}
