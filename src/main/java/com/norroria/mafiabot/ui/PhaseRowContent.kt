/*
 * Renders the action row under a game's details. It picks the wide left button from the game's
 * phase string and always adds an end-game button on the right. Each button only sets caller-owned
 * MutableState flags to true and never resets them, so the caller decides when dialogs and menus
 * open and close.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norroria.mafiabot.data.GameStateResult

import kotlin.jvm.internal.Ref

/**
 * Action row of the game detail screen: a phase button (night: confirm the night result,
 * day: go to night) and the end-game button.
 */
@Composable
internal fun PhaseRowContent(
    game: GameStateResult,
    nightPendingLive: Ref.ObjectRef<List<String>>,
    nightPendingState: MutableState<List<String>>,
    showNightResultConfirmationState: MutableState<Boolean>,
    confirmNightState: MutableState<Boolean>,
    showEndGameMenuState: MutableState<Boolean>,
) {
    // The weights split the width left after the 8dp gap in a 1.6 to 1 ratio. In a 268dp row,
    // 260dp remain, so the phase button gets 160dp and the end-game button 100dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Primary phase action (left, wide):
        if (game.phase == "night") {
            // Night: take over the live pending list and ask for confirmation of the night result
            Box(
                modifier = Modifier
                    .weight(1.6f)
                    .height(38.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        Brush.verticalGradient(listOf(Color(0xFFFF5A72), Color(0xFFB0102E)))
                    )
                    .clickable { nightPendingState.value = nightPendingLive.element; showNightResultConfirmationState.value = true },
                contentAlignment = Alignment.Center,
            ) {
                // A Ref.ObjectRef is not Compose state, so changing nightPendingLive recomposes
                // nothing. The click above copies its current list into nightPendingState before
                // raising the confirmation flag, so the confirmation works from the list as it was
                // at click time.
                Text("\u2600\ufe0f \u062a\u0623\u06cc\u06cc\u062f \u0646\u062a\u06cc\u062c\u0647 \u0634\u0628", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        } else if (game.phase == "day") {
            // Day: ask for confirmation of going to night
            Box(
                modifier = Modifier
                    .weight(1.6f)
                    .height(38.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        Brush.verticalGradient(listOf(Color(0xFF8B5CF6), Color(0xFF4C1D95)))
                    )
                    .clickable { confirmNightState.value = true },
                contentAlignment = Alignment.Center,
            ) {
                // Phase matching is exact: only "night" and "day" produce a button. Any other
                // value, including a different capitalisation, falls to the Spacer, which keeps
                // the right button the same width.
                Text("🌙 رفتن به شب", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            // Any other phase: keep the space of the phase button empty
            Spacer(Modifier.weight(1.6f))
        }


        // Right side: the end-game menu (outlined button)
        val rightWeight = Modifier.weight(1f)
        // RoundedCornerShape(50) means 50 percent corners, which gives fully round ends at the
        // 38dp height. The clip comes before clickable, so the ripple stays inside the pill.
        Box(
            modifier = rightWeight
                .height(38.dp)
                .clip(RoundedCornerShape(50))
                .border(1.dp, Color(0xFFFF3B5C).copy(alpha = 0.6f), RoundedCornerShape(50))
                .clickable { showEndGameMenuState.value = true },
            contentAlignment = Alignment.Center,
        ) {
            // The box has no fill, only a 60 percent alpha border and a lighter label tint, so it
            // reads as an outlined button beside the gradient one.
            Text("🏁 اتمام بازی", color = Color(0xFFFF8A9A), fontSize = 13.sp)
        }
    }
}
