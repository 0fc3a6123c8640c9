/*
 * Renders a voting panel in which each living player gets a row whose minus and plus buttons edit
 * a caller-owned vote map keyed by player id. On every recomposition the same map is read again to
 * find the highest count among living players and every player holding it. A summary box then
 * shows one of three cases: no votes yet, a single leader, or a tie. Only a single leader gets a
 * confirm button, which records that player's id in eliminationSelection and closes the panel
 * through showVote. The close button only clears showVote, and nothing here clears votes.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HowToVote
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GameStateResult

/**
 * All state is owned by the caller. A missing entry in votes reads as zero, and because the map is
 * read during composition, every button write causes the panel to recompose.
 */
@Composable
internal fun GameDetailContent(
    game: GameStateResult,
    votes: SnapshotStateMap<Int, Int>,
    eliminationSelection: SnapshotStateList<Int>,
    showVote: MutableState<Boolean>
) {
    // The height cap works together with the weighted inner list, so the summary and buttons stay
    // on screen while only the player list scrolls.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .heightIn(max = 640.dp)
            .neonPanel(Color(0xFFFF8A3D), 30.dp)
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("رأی‌گیری", color = Color.White, fontSize = 24.sp)
            Spacer(Modifier.width(8.dp))
            Icon(Icons.Default.HowToVote, contentDescription = null, modifier = Modifier.size(30.dp), tint = NeonGold)
        }
        Spacer(Modifier.height(10.dp))

        // The weight of 1f with fill = false lets the list take at most the space left under the
        // 640dp cap without stretching past its own content, and verticalScroll handles any
        // overflow.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start
        ) {
            // Dead players get no row. Any entries they have in votes stay in the map but are
            // ignored by the tally below.
            game.players.filter { it.isAlive }.forEach { p ->
                val v = votes[p.id] ?: 0
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .background(
                            brush = Brush.verticalGradient(listOf(Color(0xFF13275A), Color(0xFF0A1636))),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .border(1.dp, NeonBlue.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = mixedText(p.displayName),
                        color = Color.White,
                        fontSize = 17.sp,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Right,
                        maxLines = 1
                    )
                    CustomStepButton(
                        icon = Icons.Default.Remove,
                        onClick = { if (v > 0) votes[p.id] = v - 1 }
                    )
                    Text(
                        text = faDigits(v),
                        color = NeonGold,
                        fontSize = 22.sp,
                        modifier = Modifier.width(44.dp),
                        textAlign = TextAlign.Center
                    )
                    // There is no upper bound, so a player can get more votes than there are
                    // voters.
                    CustomStepButton(
                        icon = Icons.Default.Add,
                        onClick = { votes[p.id] = v + 1 }
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // Living players sharing the highest vote count; empty while nobody has a vote.
        val aliveVoted = game.players.filter { it.isAlive }
        // With no living players maxOfOrNull yields null, which falls back to 0 and therefore
        // empties topPlayers.
        val maxVote = aliveVoted.maxOfOrNull { votes[it.id] ?: 0 } ?: 0
        // For example, votes {3 to 2, 5 to 2, 7 to 1} gives maxVote 2 and topPlayers for ids 3 and
        // 5, which is a tie.
        val topPlayers = if (maxVote > 0) aliveVoted.filter { (votes[it.id] ?: 0) == maxVote } else emptyList()

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(listOf(Color(0xFF4A0614), Color(0xFF1A0208))),
                    shape = RoundedCornerShape(18.dp)
                )
                .border(1.5.dp, Color(0xFFFF3B5C), RoundedCornerShape(18.dp))
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("خروجی شهر", color = NeonGold, fontSize = 18.sp)
            // An empty list, one entry, and several entries map to the no-vote, single-leader, and
            // tie texts. In a tie the names are joined in the order of game.players.
            val eliminationText = when {
                topPlayers.isEmpty() -> "هنوز رأیی ثبت نشده است"
                topPlayers.size == 1 -> "${topPlayers[0].displayName} با ${faDigits(maxVote)} رأی"
                else -> "تساوی (${faDigits(maxVote)} رأی): ${topPlayers.joinToString("، ") { it.displayName }}"
            }
            Text(
                text = eliminationText,
                color = Color.White,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            // The hint uses the same single-leader condition as the confirm button below, so it
            // never shows without that button.
            if (topPlayers.size == 1) {
                Text(
                    text = "بعد از دفاع، اگر خروجی تأیید شد دکمه زیر را بزنید.",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // A tie or no votes offers no way to confirm an elimination here. Only closing is
        // possible.
        if (topPlayers.size == 1) {
            GoldButton(
                text = "تأیید خروجی شهر: ${topPlayers[0].displayName}",
            ) {
                val pid = topPlayers[0].id
                // The contains check keeps the list free of duplicates if the same player is
                // confirmed again.
                if (!eliminationSelection.contains(pid)) eliminationSelection.add(pid)
                // The vote counts are left as they are, so reopening the panel shows the same
                // tally.
                showVote.value = false
            }
            Spacer(Modifier.height(8.dp))
        }

        WizardNavButton(
            text = "بستن بدون خروج",
            icon = Icons.Default.Close,
            accentColor = NeonBlue,
            panelTop = Color(0xFF0E1E46),
            textColor = Color.White,
            rtl = true,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Both votes and eliminationSelection are left untouched.
            showVote.value = false
        }
    }
}
