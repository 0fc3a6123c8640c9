/*
 * Renders the confirmation panel shown before a night's result is submitted: a title, an optional
 * warning listing players whose night actions are still pending, the night's eliminated players,
 * the morning announcement text, and two buttons. The caller owns all of the state. The confirm
 * button sets nightResultSubmitting and launches submitNightResult in the caller's scope, passing
 * along killSelection, the log and the visibility flag. While that flag is true, both buttons are
 * disabled and the confirm label becomes a spinner. The back button only hides the panel by
 * clearing showNightResultConfirmation.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.NightActionEntry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── محتوای منوی تأیید نتیجه شبانه ─────────────────────────────────────────────────────
@Composable
internal fun NightResultConfirmContent(
    nightPending: MutableState<List<String>>,
    outs: List<GamePlayer>,
    announce: String,
    scope: CoroutineScope,
    godId: Long,
    game: GameStateResult,
    onRefresh: () -> Unit,
    onError: (String) -> Unit,
    nightResultSubmitting: MutableState<Boolean>,
    killSelection: SnapshotStateList<Int>,
    showNightResultConfirmation: MutableState<Boolean>,
    nightActionsLog: MutableState<List<NightActionEntry>>
) {
    // The panel takes 95% of the available width. The spacedBy(14.dp) arrangement puts equal gaps
    // between the title, warning, outs row, announcement box and button row, so the layout stays
    // even whether or not the warning is present.
    Column(
        modifier = Modifier.fillMaxWidth(0.95f)
            .neonPanel(NeonGold, 26.dp)
            .padding(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // عنوان
        Text(
            text = "تأیید نتیجه شب",
            modifier = Modifier.fillMaxWidth(),
            color = NeonGold,
            fontSize = 24.sp,
            fontFamily = TitrFont,
            textAlign = TextAlign.Center
        )

        // هشدار اکشن‌های جامانده
        if (nightPending.value.isNotEmpty()) {
            Text(
                text = "⚠️ هنوز اکشن ثبت نشده: ${nightPending.value.joinToString("، ")}\nبا این حال ادامه می\u200cدهید؟",
                modifier = Modifier.fillMaxWidth()
                    .background(Color(0xFF3A2A06).copy(alpha = 0.6f), RoundedCornerShape(12.dp))
                    .border(1.dp, Color(0xFFFFC857).copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                color = Color(0xFFFFC857), fontSize = 14.sp, lineHeight = 22.sp
            )
        }

        // خروجی شب
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed label is followed by a 6dp gap before the value.
            Text("خروجی شب:", color = Color.White.copy(alpha = 0.8f), fontSize = 16.sp)
            Spacer(Modifier.width(6.dp))
            // The weight(1f) modifier gives this Text all the remaining row width, so a long list
            // of names wraps inside the row instead of overflowing it. An empty outs list shows
            // the "none" word in TeamGreen. Otherwise each player's displayName is joined with "،
            // " and shown in red.
            Text(
                text = if (outs.isEmpty()) "ندارد" else outs.joinToString("، ") { it.displayName },
                modifier = Modifier.weight(1f),
                color = if (outs.isEmpty()) TeamGreen else Color(0xFFFF6B7F),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // متن اعلام صبح
        Column(
            modifier = Modifier.fillMaxWidth()
                .background(Color(0xFF0B1430), RoundedCornerShape(14.dp))
                .border(1.dp, NeonBlue.copy(alpha = 0.45f), RoundedCornerShape(14.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            // The announce string is shown exactly as the caller supplies it; nothing here formats
            // or checks it.
            Text("📢 متن اعلام صبح", color = NeonBlue, fontSize = 11.sp)
            Spacer(Modifier.height(4.dp))
            Text(
                text = announce,
                color = Color.White, fontSize = 17.sp, lineHeight = 27.sp
            )
        }

        // دکمه‌های تأیید و بازگشت
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // تأیید و شروع روز
            Box(
                modifier = Modifier.weight(1f).height(50.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Brush.verticalGradient(listOf(Color(0xFFFF5A72), Color(0xFFB0102E))))
                    .clickable(enabled = !nightResultSubmitting.value) {
                        // The flag is set synchronously, before the coroutine starts, so the next
                        // recomposition disables both clickables and a quick second tap cannot
                        // launch a second submission. This composable never sets the flag back to
                        // false. It hands the same MutableState to submitNightResult.
                        nightResultSubmitting.value = true
                        // Submission runs in the caller-provided scope, so its lifetime follows
                        // that scope rather than this composable.
                        scope.launch {
                            // ثبت نتیجه شب در پس‌زمینه
                            submitNightResult(
                                godId, game, killSelection, onRefresh,
                                showNightResultConfirmation, nightActionsLog, onError,
                                nightResultSubmitting
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The same submitting flag that disables the clickables also swaps the label for a
                // 20dp white spinner, which gives visible feedback while the taps are ignored.
                if (nightResultSubmitting.value) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("تأیید و شروع روز", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
            }
            // بازگشت و اصلاح
            Box(
                modifier = Modifier.weight(1f).height(50.dp)
                    .clip(RoundedCornerShape(50))
                    .border(1.dp, NeonGold.copy(alpha = 0.7f), RoundedCornerShape(50))
                    .clickable(enabled = !nightResultSubmitting.value) { showNightResultConfirmation.value = false },
                contentAlignment = Alignment.Center
            ) {
                // Going back only clears showNightResultConfirmation; killSelection and the action
                // log are left as they are, so the previous choices can be edited.
                Text("بازگشت و اصلاح", color = NeonGold, fontSize = 14.sp)
            }
        }
    }
}
