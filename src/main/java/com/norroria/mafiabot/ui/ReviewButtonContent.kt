/*
 * Draws the icon and label inside a row-scoped button. The label comes from two shared states, so
 * it shows whether roles are being prepared, are already prepared, or are not yet shuffled.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ReviewButtonContent(startingGame: MutableState<Boolean>, gameStatus: MutableState<String>) {
    // The icon has no content description, so the text label is the only accessible name.
    Icon(Icons.Default.PlayArrow, null, tint = Color.White, modifier = Modifier.size(28.dp))
    Spacer(Modifier.width(8.dp))
    Text(
        when {
            // This check comes first, so an in-flight start shows the busy label even when the
            // status is already prepared.
            startingGame.value -> "در حال آماده‌سازی نقش‌ها..."
            // Only the exact value "prepared" set by startReviewGame selects this label; any other
            // status, including "started", falls through to the shuffle label.
            gameStatus.value == "prepared" -> "بررسی و ارسال نقش‌ها"
            else -> "شافل نقش‌ها"
        },
        color = Color.White,
        fontWeight = FontWeight.ExtraBold
    )
}
