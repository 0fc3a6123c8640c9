/*
 * Wraps the review screen in a SimplePage whose back action calls the history-back handler taken
 * from composition locals. Every state holder and the clipboard manager go to
 * ReviewScreenColumnContent. That call returns a function, which is applied at once to the page's
 * receiver scope so the column renders inside the page. The holders are shared objects, so writes
 * made in the column reach callers that hold them.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalClipboardManager
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameRole
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ReviewScreenContent(
    done: (Int) -> Unit,
    scope: CoroutineScope,
    godId: Long,
    gameCode: String,
    selectedCount: Int,
    playerEntryMode: MutableState<String>,
    updatingCapacity: MutableState<Boolean>,
    lobbyCapacity: MutableIntState,
    gameId: MutableState<Int?>,
    joinedPlayers: MutableState<List<GamePlayer>>,
    gameStatus: MutableState<String>,
    error: MutableState<String?>,
    roles: List<GameRole>,
    lobbyRoles: MutableState<Map<String, Int>>,
    startingGame: MutableState<Boolean>
) {
    // This handler can be null; the safe call then makes the back action do nothing.
    val historyBack = LocalHistoryBack.current
    val clipboard = LocalClipboardManager.current

    SimplePage("", { historyBack?.invoke() }) {
        // Arguments are positional, so their order must match that function's parameters;
        // clipboard sits after godId, which differs from this function's own list.
        ReviewScreenColumnContent(
            done,
            scope,
            godId,
            clipboard,
            gameCode,
            selectedCount,
            playerEntryMode,
            updatingCapacity,
            lobbyCapacity,
            gameId,
            joinedPlayers,
            gameStatus,
            error,
            roles,
            lobbyRoles,
            startingGame
        )(this)
    }
}
