/*
 * Shared layout pieces for the player pages. Rtl sets the layout direction for everything inside
 * it. RtlColumn, PlayerLine and PlayerCard build on that, so start-aligned text lines up on the
 * right.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Small pieces shared by the player screens: a right-to-left column, a text line and a card.
@Composable
internal fun Rtl(content: @Composable () -> Unit) = CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl, content = content)

/**
 * The column fills the width, so start alignment is measured against the whole page and not the
 * widest child.
 */
@Composable
internal fun RtlColumn(content: @Composable ColumnScope.() -> Unit) = Rtl { Column(Modifier.fillMaxWidth(), content = content) }

/**
 * The text goes through mixedText before it is drawn. Start alignment means right-aligned inside
 * Rtl and left-aligned outside it.
 */
@Composable
internal fun PlayerLine(text: String, color: Color = Color.White, size: Int = 15, modifier: Modifier = Modifier.fillMaxWidth()) =
    Text(mixedText(text), modifier, color = color, fontSize = size.sp, textAlign = TextAlign.Start)

/**
 * The order of modifiers matters. The 5dp vertical margin lies outside the panel and outside the
 * tap area, while the 12dp inner padding lies inside both. Without onClick the card cannot be
 * clicked.
 */
@Composable
internal fun PlayerCard(accent: Color, onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) =
    Column(
        Modifier.fillMaxWidth().padding(vertical = 5.dp).neonPanel(accent, 18.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(12.dp),
        content = content,
    )

/**
 * Any team other than "mafia" or "city", including an empty string, gets the purple color.
 */
internal fun teamColor(team: String) = when (team) { "mafia" -> TeamRed; "city" -> TeamGreen; else -> TeamPurple }
