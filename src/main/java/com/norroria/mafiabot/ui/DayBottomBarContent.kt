/*
 * Draws the day-phase toolbar as one rounded, gradient-filled row of five evenly spaced buttons:
 * timer, roles, vote, scenario and night. The class keeps no state of its own; each button only
 * writes to one of the MutableState flags handed in by its owner, who reads them to decide what to
 * show.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.HowToVote
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.NightsStay
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * محتوای Bottom Bar فاز روز.
 * دکمه‌های ابزار: تایمر · نقش‌ها · رأی‌گیری · سناریو · شب
 */
internal class DayBottomBarContent(
    private val showRoles: MutableState<Boolean>,
    private val showTimer: MutableState<Boolean>,
    private val showVote: MutableState<Boolean>,
    private val showScenarioInfo: MutableState<Boolean>,
    private val confirmNight: MutableState<Boolean>
) {
    /**
     * Reading showRoles.value here makes Compose recompose this row whenever that flag changes, so
     * the roles button's label and fourth argument stay in step.
     */
    @Composable
    fun Content() {
            // ── Bottom bar — ابزارهای کمکی ──
            // ترتیب: تایمر · نقش‌ها · رأی‌گیری · سناریو · شب
            Row(
                Modifier.fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color(0xFF0E1A3A), Color(0xFF060C20))),
                        RoundedCornerShape(22.dp))
                    .border(1.5.dp, NeonGold.copy(alpha = 0.60f), RoundedCornerShape(22.dp))
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The timer, vote, scenario and night buttons only ever set their flag to true;
                // nothing in this class sets them back to false.
                DayToolButton(Icons.Filled.HourglassBottom, "تایمر", Color(0xFF5BC8FF), false) { showTimer.value = true }
                // This is the only toggle: each tap flips showRoles, and the label switches to the
                // hide text while it is true.
                DayToolButton(Icons.Filled.Search, if(showRoles.value)"پنهان نقش" else "نقش\u200cها", NeonGold, showRoles.value) { showRoles.value = !showRoles.value }
                DayToolButton(Icons.Filled.HowToVote, "رأی\u200cگیری", Color(0xFFFF8A3D), false) { showVote.value = true }
                DayToolButton(Icons.Filled.MenuBook, "سناریو", Color(0xFF2EE6D6), false) { showScenarioInfo.value = true }
                // The night button sets confirmNight rather than changing phase directly.
                DayToolButton(Icons.Filled.NightsStay, "شب", Color(0xFFB98CFF), false) { confirmNight.value = true }
            }

    }
}
