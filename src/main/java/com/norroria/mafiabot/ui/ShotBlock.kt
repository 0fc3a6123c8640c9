/*
 * Shows the night's mafia-shot row when a living shooter exists, and otherwise a muted,
 * right-aligned notice. The row's label and completion flag both come from counting mafia_shot
 * entries in the shared night log.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.NightActionEntry
import com.norroria.mafiabot.data.NightOption

/** بلوک شلیک مافیای زنده؛ در صورت نبودنش پیام توضیحی نمایش می‌دهد. */
@Composable internal fun ShotBlock(activeShooter: NightOption?, mafiaShots: Int, investorWaiting: Boolean,
    shotTargets: String, firstLabel: String, nightActionsLog: MutableState<List<NightActionEntry>>,
    targetDialogShot: MutableState<Boolean>) {
    if (activeShooter != null) {
        // With more than one allowed shot, the label shows progress formatted by faDigits, e.g.
        // one logged shot out of 2 reads 1/2; with a single shot, no count is shown.
        val shotLabel = if (mafiaShots > 1) "شات مافیا ${nightActionsLog.value.count { it.actionType == "mafia_shot" }.faDigits()}/${mafiaShots.faDigits()}"
            else "شات مافیا"
        // Passes whether the logged shots have reached mafiaShots, disables the row while
        // investorWaiting is true, and the trailing action sets targetDialogShot to true.
        NightTableRow(shotLabel, activeShooter.displayName, TeamRed,
            nightActionsLog.value.count { it.actionType == "mafia_shot" } >= mafiaShots, shotTargets, enabled = !investorWaiting,
            onNone = firstLabel) { targetDialogShot.value = true }
    } else Text("مافیای زنده‌ای برای شات شب وجود ندارد.", modifier = Modifier.fillMaxWidth(), color = Muted, fontSize = 12.sp,
        textAlign = TextAlign.Right)
}
