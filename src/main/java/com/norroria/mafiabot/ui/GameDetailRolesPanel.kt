/*
 * Renders one game's roles in a panel, grouped into mafia, city and independent sections, with one
 * card per distinct role title. Each card's text comes from the role catalog, matched by trimmed
 * title, and falls back to defaultRoleDescription when the catalog has nothing usable. Both state
 * holders come from the caller: the catalog is only read, and the close button only writes false
 * to showScenarioInfo.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameStateResult

/**
 * roleCatalog.value is read inside the card loop, so a catalog that fills in after the first
 * composition triggers recomposition and the cards then pick up their descriptions.
 */
@Composable
fun GameDetailRolesPanel(
    game: GameStateResult,
    roleCatalog: MutableState<List<GameRole>>,
    showScenarioInfo: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .heightIn(max = 640.dp)
            .neonPanel(Color(0xFF2EE6D6), 28.dp)
            .padding(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("سناریو و نقش‌های این بازی", color = Color.White, fontSize = 22.sp)
        // A null or blank scenario description skips both the spacer and the text, so no empty gap
        // is left under the heading.
        game.scenarioDescription?.takeIf { it.isNotBlank() }?.let { desc ->
            Spacer(Modifier.height(8.dp))
            Text(
                desc,
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Right,
                lineHeight = 22.sp,
            )
        }
        Spacer(Modifier.height(10.dp))
        // weight with fill = false lets this list shrink into whatever space is left under the
        // 640dp cap, keeping the heading and close button visible, without stretching the list
        // when it is short.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
        ) {
            listOf(
                "mafia" to "تیم مافیا",
                "city" to "تیم شهروند",
                "independent" to "تیم مستقل",
            ).forEach { (team, teamLabel) ->
                // Players without a known mafia/city team are grouped as independent
                val teamPlayers = game.players.filter { p ->
                    val pt = p.roleTeam ?: "independent"
                    // Example: a roleTeam of null or any value other than mafia or city fails both
                    // named sections and lands here, so each player falls into exactly one
                    // section.
                    if (team == "independent") pt != "mafia" && pt != "city" else pt == team
                }
                // Players without a title are dropped and repeated titles collapse, so two players
                // holding the same role give one card; a section with no titles is not drawn at
                // all.
                val titles = teamPlayers.mapNotNull { it.roleTitle }.distinct()
                if (titles.isNotEmpty()) {
                    val teamColor = when (team) {
                        "mafia" -> TeamRed
                        "city" -> TeamGreen
                        else -> TeamPurple
                    }
                    Text(
                        teamLabel,
                        color = teamColor,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Right,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                    )
                    titles.forEach { title ->
                        val info = roleCatalog.value.find {
                            // Titles are trimmed on both sides before comparing; the first
                            // matching catalog entry wins, and no match leaves info null.
                            it.title.trim() == title.trim()
                        }
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp)
                                .background(teamColor.copy(alpha = 0.1f), RoundedCornerShape(14.dp))
                                .border(1.dp, teamColor.copy(alpha = 0.5f), RoundedCornerShape(14.dp))
                                .padding(10.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                title,
                                color = Color.White,
                                fontSize = 16.sp,
                                textAlign = TextAlign.Right,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // Blank parts are dropped before joining. When info is null or both
                            // parts are blank, the joined string is empty and ifBlank substitutes
                            // the default, which receives the section key, so a player with a null
                            // roleTeam is described as independent.
                            val body = listOfNotNull(
                                info?.description?.takeIf { it.isNotBlank() },
                                info?.actionDescription?.takeIf { it.isNotBlank() },
                            ).joinToString("\n").ifBlank { defaultRoleDescription(title, team) }
                            Text(
                                body,
                                color = Color.White.copy(alpha = 0.8f),
                                fontSize = 12.sp,
                                textAlign = TextAlign.Right,
                                lineHeight = 20.sp,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        GoldButton("بستن") { showScenarioInfo.value = false }
    }
}
