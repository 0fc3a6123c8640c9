/*
 * Lays out image-based pages in a design space 1024 px wide. A Design lists a status-bar image and
 * a column of image strips and gaps, and Designs holds each page's fixed layout. DesignImagePage
 * hands the parts to an inner overload, which supplies the DesignMetrics m. The title, the stacked
 * buttons and the caller's overlay are then placed in design px converted through m. DesignTitle
 * and DesignButton size their text with designSp, which uses the same factor m.u as their
 * positions.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.norroria.mafiabot.R.drawable as D

/**
 * A designed page: its status-bar image [topEdge] and its column of [parts] (1024 design px wide).
 * [titleY] is the title's top; labelled buttons stack from [slotTop] down to [slotBottom].
 */
internal class Design(val topEdge: Int, val parts: List<DesignPart>, val slotBottom: Int, val titleY: Int = 732, val slotTop: Int = 945)

// sky gap, header strip 0..880, gap, button strip 880..[end]
private fun design(top: Int, sky: Int, p1: Int, gap: Int, p2: Int, end: Int) = Design(
    top, listOf(DesignPart.Gap(sky, 1f), DesignPart.Strip(p1, 0, 880), DesignPart.Gap(gap, 1f), DesignPart.Strip(p2, 880, end)), end - 40,
)

/**
 * The Home strips cover 0..620, 620..1100 and 1100..1900 back to back. Its buttons use 1140..1860
 * instead of the design() defaults.
 */
internal object Designs {
    /** Home: hero 0..620, banner band [HOME_BANNER] 640..1080 (slides), buttons 1140..1860. */
    val Home = Design(
        D.home_top_edge,
        listOf(
            DesignPart.Gap(D.home_gap_top, 1f), DesignPart.Strip(D.home_hero_top, 0, 620),
            DesignPart.Strip(D.home_banner_strip, 620, 1100), DesignPart.Gap(D.home_gap_sky, 1f),
            DesignPart.Strip(D.home_hero_bottom, 1100, 1900), DesignPart.Gap(D.home_gap_buttons, 1f),
        ),
        slotBottom = 1860, titleY = 500, slotTop = 1140,
    )
    /**
     * design() gives strips 0..880 and 880..end, with buttons ending 40 px above end. For example,
     * GameHub's 1960 gives slotBottom 1920, with the default slotTop 945 and titleY 732.
     */
    val GameHub = design(D.gamehub_top_edge, D.gamehub_gapsky, D.gamehub_part1, D.gamehub_gap1, D.gamehub_part2, 1960)
    val EntryMode = design(D.entrymode_top_edge, D.entrymode_gapsky, D.entrymode_part1, D.entrymode_gap1, D.entrymode_part2, 1500)
    val GameType = design(D.gametype_top_edge, D.gametype_gapsky, D.gametype_part1, D.gametype_gap1, D.gametype_part2, 1500)
    val PlayerCount = design(D.playercount_top_edge, D.playercount_gapsky, D.playercount_part1, D.playercount_gap1, D.playercount_part2, 1500)
    val Login = design(D.login_top_edge, D.login_gapsky, D.login_part1, D.login_gap1, D.login_part2, 1600)
    val Settings = design(D.settings_top_edge, D.settings_gapsky, D.settings_part1, D.settings_gap1, D.settings_part2, 1960)
    val AdminPanel = design(D.adminpanel_top_edge, D.adminpanel_gapsky, D.adminpanel_part1, D.adminpanel_gap1, D.adminpanel_part2, 1960)
}

/** Design-px band of the home slides. */
internal val HOME_BANNER = 640..1080

/** A labelled button of a designed page; [sub] is an optional second line. */
internal class DesignAction(val label: String, val sub: String? = null, val enabled: Boolean = true, val onClick: () -> Unit)

/** Text size of [px] design pixels. */
@Composable
internal fun designSp(m: DesignMetrics, px: Int): TextUnit = with(LocalDensity.current) { (px * m.u).toSp() }

/**
 * A designed page with a [title] at the design's title line, [actions] as labelled buttons in its
 * button band, a "بازگشت" button when [onBack] is given, and [overlay] for anything else.
 */
@Composable
internal fun DesignImagePage(
    design: Design,
    title: String? = null,
    actions: List<DesignAction> = emptyList(),
    onBack: (() -> Unit)? = null,
    overlay: @Composable BoxScope.(DesignMetrics) -> Unit = {},
) {
    // Bg fills any area the images leave uncovered.
    Box(Modifier.fillMaxSize().background(Bg)) {
        DesignImagePage(design.parts, design.topEdge) { m ->
            if (title != null) DesignTitle(m, title, design.titleY)
            val n = actions.size
            // The button height is the band divided by the button count, minus 20 px, capped at
            // 160. For example, GameHub's band is 1920 − 945 = 975; with 3 buttons, 975/3 − 20 =
            // 305, so the height is 160. With no actions, n is coerced to 1 to avoid dividing by
            // zero.
            val h = 160.coerceAtMost((design.slotBottom - design.slotTop) / n.coerceAtLeast(1) - 20)
            // The pitch spreads the buttons so the last one could end at slotBottom, capped at
            // 265. Continuing the example, (975 − 160)/2 = 407, so the pitch is 265 and the
            // buttons sit at 945, 1210 and 1475. A single button sits at slotTop.
            val pitch = if (n > 1) 265.coerceAtMost((design.slotBottom - design.slotTop - h) / (n - 1)) else 0
            // Every button spans design x 285..832.
            actions.forEachIndexed { i, a -> DesignButton(m, a.label, 285, design.slotTop + i * pitch, 547, h, a.sub, a.enabled, a.onClick) }
            // The overlay is drawn last, so it sits above the title and the buttons.
            overlay(m)
        }
        // The back pill lies outside the design box, aligned to the screen's top start below the
        // status bar. Its size is set in dp, so it does not follow the design scale.
        if (onBack != null) {
            Box(
                Modifier.align(Alignment.TopStart).statusBarsPadding().padding(10.dp).clip(RoundedCornerShape(50))
                    .background(Color(0xCC0E1A3A)).border(1.dp, NeonGold.copy(alpha = .7f), RoundedCornerShape(50))
                    .clickable(onClickLabel = "بازگشت", onClick = onBack).padding(horizontal = 14.dp, vertical = 6.dp),
            ) { Text("‹ بازگشت", color = NeonGold, fontSize = 14.sp, fontFamily = TitrFont) }
        }
    }
}

/** Centred title across the page width at design line [y]. */
@Composable
internal fun DesignTitle(m: DesignMetrics, text: String, y: Int, px: Int = 62, color: Color = Color.White) {
    // The text spans the full 1024-px width, so centred text sits in the page's middle.
    Text(text, Modifier.absoluteOffset(0.dp, m.y(y)).width(1024 * m.u), color, fontSize = designSp(m, px), fontFamily = TitrFont, textAlign = TextAlign.Center)
}

/** A neon button with [label] (and [sub]) over the design rectangle x,y,w,h (design px). */
@Composable
internal fun DesignButton(
    m: DesignMetrics, label: String, x: Int, y: Int, w: Int, h: Int,
    sub: String? = null, enabled: Boolean = true, onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(50)
    // The height is m.y(y+h) − m.y(y), which follows the same mapping as the top edge. Disabled
    // buttons draw at 45% alpha, and clickable(enabled) ignores their taps. clip comes before
    // clickable, so the ripple stays inside the pill.
    Column(
        Modifier.absoluteOffset(m.x(x), m.y(y)).size(w * m.u, m.y(y + h) - m.y(y)).alpha(if (enabled) 1f else .45f)
            .background(Brush.verticalGradient(listOf(Color(0xE6142A5C), Color(0xE6060C20))), shape)
            .border(2.dp, Brush.horizontalGradient(listOf(Color(0xFFB88400), Color(0xFFFFE27A), Color(0xFFB88400))), shape)
            .clip(shape).clickable(enabled, onClickLabel = label, onClick = onClick),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label is 50 design px alone and 46 with a sub line. It stays on one line without
        // wrapping, so a long label is cut off.
        Text(label, color = Color.White, fontSize = designSp(m, if (sub == null) 50 else 46), fontFamily = TitrFont, maxLines = 1, softWrap = false)
        if (sub != null) Text(sub, color = Color.White.copy(alpha = .85f), fontSize = designSp(m, 30), fontFamily = TitrFont, maxLines = 1, softWrap = false)
    }
}
