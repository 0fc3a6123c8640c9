/*
 * Renders the night result card for one game: a header listing the chosen kill targets with a
 * recalculate button, the current preview messages, and a four-column grid of living players whose
 * cells toggle the shared kill selection. The panel keeps no state of its own. The selection and
 * both preview states come from the caller, so edits made here show wherever else they are read,
 * and Compose redraws the panel when they change.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GameStateResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Night result panel: shows the selected kill targets, the night preview
// messages and a grid of alive players for toggling the kill selection.
internal class NightActionsPanel(
    private val game: GameStateResult,
    private val killSelection: SnapshotStateList<Int>,
    private val scope: CoroutineScope,
    private val godId: Long,
    private val onError: (String) -> Unit,
    private val nightPreviewMessages: MutableState<List<String>>,
    private val nightPreviewReady: MutableState<Boolean>
) {

    /**
     * Declared as operator invoke so a built panel is called like a composable function, as in
     * NightActionsPanel(...)() inside another composable.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(Color(0xFF101C40), Color(0xFF080F26))
                    ),
                    shape = RoundedCornerShape(16.dp)
                )
                .border(1.dp, NeonGold.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header: title + selected-targets summary + recalc button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "نتیجه شب",
                    color = NeonGold,
                    fontSize = 17.sp,
                    fontFamily = TitrFont,
                    lineHeight = 19.sp
                )
                Spacer(Modifier.width(8.dp))
                // Names come from filtering game.players, so they follow player-list order rather
                // than tap order. Ids that match no player are dropped. A selected player who is
                // not alive is still named, even though the grid offers no cell for them.
                val summary = if (killSelection.isEmpty()) "خروجی: ندارد"
                              else "خروجی: " + game.players.filter { killSelection.contains(it.id) }.joinToString("، ") { it.displayName }
                // Weight 1f gives the summary whatever width the title and button leave, which
                // keeps the button at the end of the row. With maxLines 1, a long list of names is
                // cut off instead of wrapping out of the 30.dp header.
                Text(
                    text = summary,
                    modifier = Modifier.weight(1f),
                    color = if (killSelection.isEmpty()) TeamGreen else Color(0xFFFF7A8C),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 17.sp,
                    maxLines = 1
                )
                // Recalculate button (26.dp with a 15.dp icon).
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(CircleShape)
                        .border(1.dp, NeonGold.copy(alpha = 0.6f), CircleShape)
                        .clickable { scope.launch { loadNightPreview(godId, game, killSelection, nightPreviewMessages, nightPreviewReady, onError) } },
                    contentAlignment = Alignment.Center
                ) {
                    // Each tap on the enclosing Box starts a new coroutine in scope that passes
                    // godId, game, the selection and both preview states to loadNightPreview. This
                    // panel never reads nightPreviewReady itself.
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "محاسبه دوباره",
                        modifier = Modifier.size(15.dp),
                        tint = NeonGold
                    )
                }
            }

            // One bulleted line per night preview message.
            for (message in nightPreviewMessages.value) {
                // nightPreviewMessages.value is read during composition, so replacing the list
                // redraws these lines. An empty list draws no bullets.
                Text(
                    text = "• $message",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }
            Text(
                text = "برای اصلاح خروجی، روی نام بازیکن بزنید:",
                modifier = Modifier.fillMaxWidth(),
                color = Color.White.copy(alpha = 0.65f),
                fontSize = 11.sp,
                lineHeight = 14.sp
            )

            // 4 players per row, one row per 4 (calculated like 4 x n matrix)
            // EQUAL-width cells so the margins are exactly even on both sides.
            val alivePlayers = game.players.filter { it.isAlive }
            // For example, 10 alive players give rows of 4, 4 and 2, and zero alive players give
            // no rows.
            alivePlayers.chunked(4).forEach { rowPlayers ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowPlayers.forEach { player ->
                        val isOut = killSelection.contains(player.id)
                        // With four weighted cells and three 4.dp gaps, each cell is (row width −
                        // 12.dp) / 4 wide.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(32.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (isOut) Color(0xFF5A1022) else Color(0xFF13275A).copy(alpha = 0.6f))
                                .border(1.dp, if (isOut) Color(0xFFFF3B5C) else NeonBlue.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                                .clickable {
                                    // isOut was captured when this cell was composed. Because
                                    // killSelection is a snapshot list, the add or remove triggers
                                    // recomposition, which recomputes isOut, the cell colours and
                                    // the header summary. Checking isOut first stops this panel
                                    // from adding the same id twice.
                                    if (isOut) killSelection.remove(player.id)
                                    else killSelection.add(player.id)
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // The skull prefix marks selected players in the text as well as
                            // through the cell colours.
                            val label = (if (isOut) "💀 " else "") + player.displayName
                             Text(
                                 text = mixedText(label),
                                 color = Color.White,
                                 fontSize = 13.sp,
                                 lineHeight = 15.sp,
                                 maxLines = 1,
                                 modifier = Modifier.padding(horizontal = 3.dp)
                             )
                        }
                    }
                    // Pad the last partial row to keep everything in a tidy 4-per-row grid
                    repeat(4 - rowPlayers.size) {
                        // With 2 players, two spacers fill the remaining slots, so the two cells
                        // keep the same width as cells in full rows.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
