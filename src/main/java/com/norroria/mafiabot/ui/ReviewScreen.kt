/*
 * Creates a game on the server once and then shows its lobby. Local states hold the reply (id,
 * code, capacity, entry mode, players, status) and are shared with ReviewScreenContent. Three
 * effects drive the flow: creation runs while creating is true, manual games reload their roles as
 * players change, and Telegram games poll the server state. Errors from any of these land in one
 * dialog.
 */
package com.norroria.mafiabot.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.HomeBannerConfig
import kotlinx.coroutines.delay

// Creates the game (scenario or custom roles, with or without hand-entered names), then shows
// its lobby; while players join through Telegram the lobby is refreshed from the server.
@Composable
internal fun ReviewScreen(godId: Long, players: Int, roles: List<GameRole>, counts: Map<String, Int>, scenario: GameScenario?, banner: HomeBannerConfig, ads: List<AdConfig>, manualNames: List<String>, onBack: () -> Unit, onStart: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    // A null id means no game has been created yet; it decides which of the two pages is shown.
    val gameId = remember { mutableStateOf<Int?>(null) }
    val code = remember { mutableStateOf("") }
    // Capacity starts at the requested player count until the server or a capacity change sets
    // another value.
    val lobbyCapacity = remember { mutableIntStateOf(players) }
    val playerEntryMode = remember { mutableStateOf("") }
    val joinedPlayers = remember { mutableStateOf(emptyList<GamePlayer>()) }
    val gameStatus = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val creating = remember { mutableStateOf(true) }
    val updatingCapacity = remember { mutableStateOf(false) }
    val lobbyRoles = remember { mutableStateOf(emptyMap<String, Int>()) }
    val startingGame = remember { mutableStateOf(false) }
    // The effect is keyed on creating, so setting it to true again (the retry button) runs
    // creation once more. The counts are copied with toMap before they are passed in.
    LaunchedEffect(creating.value) {
        if (creating.value) createReviewGame(scenario, godId, players, counts.toMap(), manualNames, gameId, code, lobbyCapacity, playerEntryMode, joinedPlayers, gameStatus, error, creating)
    }
    // This runs again whenever the id or the number of joined players changes, but loads roles
    // only in manual mode.
    LaunchedEffect(gameId.value, joinedPlayers.value.size) {
        gameId.value?.let { if (playerEntryMode.value == "manual") loadWaitingRoles(godId, it, lobbyRoles) }
    }
    LaunchedEffect(gameId.value) {
        val id = gameId.value ?: return@LaunchedEffect
        // The mode is checked each round. If it is not "telegram" when the id arrives, no polling
        // happens, and the loop ends as soon as the mode changes.
        while (playerEntryMode.value == "telegram") {
            delay(3000)
            // Polling skips a round every 3 seconds while the game is past waiting or full, or
            // while a start or capacity update is running, so it does not overwrite their results.
            if (gameStatus.value in listOf("waiting", "full") && !startingGame.value && !updatingCapacity.value)
                loadGameState(godId, id, joinedPlayers, lobbyCapacity, gameStatus, error)
        }
    }
    // Before an id exists, the page shows a spinner while creating and a retry button otherwise.
    if (gameId.value == null) SimplePage("ساخت بازی", onBack) {
        RtlColumn {
            if (creating.value) {
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = NeonGold)
                PlayerLine("در حال ساخت بازی...")
            } else GoldButton("تلاش دوباره") { error.value = null; creating.value = true }
        }
    } else ReviewScreenContent(onStart, scope, godId, code.value, counts.values.sum(), playerEntryMode, updatingCapacity, lobbyCapacity, gameId, joinedPlayers, gameStatus, error, roles, lobbyRoles, startingGame)
    // The dialog can appear over either page. Dismissing it or pressing its button clears the
    // error.
    error.value?.let {
        AlertDialog({ error.value = null }, { TextButton({ error.value = null }) { Text("باشه") } }, text = { Rtl { PlayerLine(it) } })
    }
}
