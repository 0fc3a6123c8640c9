/*
 * Shows a panel for choosing whom a day-gun holder shoots, with the targets laid out two per row
 * and a cancel button below them. Tapping a target clears gunShooter at once, then launches a
 * GunUseAction in the caller's scope. That action gets godId, the game, the gun and the target,
 * along with the dayGuns and gunBurnOn states and the onError and onRefresh callbacks. The
 * composable never writes to dayGuns or gunBurnOn itself.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norroria.mafiabot.data.DayGun
import com.norroria.mafiabot.data.GameStateResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ─── Day gun target picker ────────────────────────────────────────────────────

@Composable
internal fun GameDetailGunContent(
    gun: com.norroria.mafiabot.data.DayGun,
    game: GameStateResult,
    scope: CoroutineScope,
    godId: Long,
    onError: (String) -> Unit,
    dayGuns: MutableState<List<DayGun>>,
    gunBurnOn: MutableState<Boolean>,
    onRefresh: () -> Unit,
    gunShooter: MutableState<DayGun?>,
) {
    // Every living player except the gun holder can be shot
    val targets = game.players.filter { it.isAlive && it.id != gun.holderId }

    // The panel fills the available width, and its children are start-aligned with 6dp between
    // them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .neonPanel(color = NeonGold, glowRadius = 22.dp)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The heading includes the holder's name, so the god can see whose shot is being chosen.
        Text(
            "شلیک ${gun.holderName} — به چه کسی؟",
            color = NeonGold,
            fontSize = 16.sp,
            modifier = Modifier.fillMaxWidth(),
            fontFamily = TitrFont,
        )
        // chunked(2) splits the targets into rows of two. For example, five targets give rows of
        // 2, 2 and 1. No targets gives no rows, which leaves only the heading and the cancel
        // button.
        targets.chunked(2).forEach { rowPair ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                rowPair.forEach { target ->
                    val shootOnClick: () -> Unit = remember(scope, godId, game, gun, target, onError, dayGuns, gunBurnOn, onRefresh) {
                        {
                            // gunShooter is cleared synchronously on the click, before the
                            // launched action starts running.
                            gunShooter.value = null
                            scope.launch {
                                // run() executes inside the coroutine, so it does not block the
                                // click handler. Any results reach the screen through the states
                                // and callbacks passed in.
                                GunUseAction(godId, game, gun, target, onError, onRefresh, dayGuns, gunBurnOn).run()
                            }
                        }
                    }
                    // weight(1f) gives each button in a row an equal share of the width.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(38.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color(0xFF13275A))
                            .border(1.dp, NeonBlue.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
                            .clickable(onClick = shootOnClick),
                        contentAlignment = Alignment.Center,
                    ) {
                        // maxLines = 1 keeps long names from making the 38dp-high button taller.
                        Text(mixedText(target.displayName), color = Color.White, fontSize = 14.sp, maxLines = 1)
                    }
                }
                // Keep a lone button at half width
                if (rowPair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        // Cancelling only clears gunShooter and launches no action.
        TextButton(
            onClick = { gunShooter.value = null },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("انصراف", color = TextMuted, fontFamily = TitrFont, fontSize = 14.sp) }
    }
}
