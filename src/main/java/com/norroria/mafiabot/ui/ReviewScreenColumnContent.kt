/*
 * Renders a host's game lobby review page and turns its buttons into server calls. The constructor
 * takes state holders owned by the caller. invoke reads them to decide what is shown and which
 * buttons are enabled. Each click goes to a private launch helper that reads the current game id,
 * returns early when it is null, and starts a coroutine in the given scope. The suspend functions
 * called there receive the same holders, so writes to them recompose this page. The helpers raise
 * two flags, updatingCapacity and startingGame, before launch, and these flags gate the capacity
 * and start buttons.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.TheaterComedy
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own. Every mutable value is a holder owned by the caller, and this class
 * both reads and writes them (error, updatingCapacity, startingGame), so the caller and this page
 * share one set of values. godId goes into every server call. selectedCount only raises the lower
 * bound for shrinking capacity. roles is passed unchanged to the two manual-entry controls. done
 * is called here with the game id when the status is prepared, and it is also handed to
 * startReviewGame.
 */
internal class ReviewScreenColumnContent(
    private val done: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val godId: Long,
    private val clipboard: ClipboardManager,
    private val gameCode: String,
    private val selectedCount: Int,
    private val playerEntryMode: MutableState<String>,
    private val updatingCapacity: MutableState<Boolean>,
    private val lobbyCapacity: MutableIntState,
    private val gameId: MutableState<Int?>,
    private val joinedPlayers: MutableState<List<GamePlayer>>,
    private val gameStatus: MutableState<String>,
    private val error: MutableState<String?>,
    private val roles: List<GameRole>,
    private val lobbyRoles: MutableState<Map<String, Int>>,
    private val startingGame: MutableState<Boolean>
) {

    // Body of the review page; the page's column scope is not needed here.
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // One gradient is used as the background of the code card, the capacity card, the
        // empty-state card and every player card. It is rebuilt on each recomposition.
        val cardGradient = Brush.verticalGradient(
            listOf(
                Color(0xFF13275A),
                Color(0xFF0A1636)
            )
        )
        // End alignment only affects children narrower than the full width, such as content inside
        // this column that does not fill it.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.End
        ) {
            // After the 8 dp gap, the two cards split the row by weight 1 : 1.2, so the capacity
            // card, which holds two buttons and a label, is the wider one.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Game code card
                Row(
                    modifier = Modifier
                        .weight(1.0f)
                        .height(72.dp)
                        .background(cardGradient, RoundedCornerShape(22.dp))
                        .border(1.5.dp, NeonBlue, RoundedCornerShape(22.dp))
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 lets the label and code take all the width left after the fixed 36
                    // dp copy button and the card's padding.
                    Column(
                        modifier = Modifier.weight(1.0f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "کد بازی",
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 12.sp
                        )
                        Text(
                            text = gameCode,
                            color = NeonGold,
                            fontSize = 26.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The remember is keyed on clipboard and gameCode, so the cached click lambda
                    // is rebuilt when the code changes and never copies an earlier code.
                    IconButton(
                        onClick = remember(clipboard, gameCode) {
                            { copyGameCode(clipboard, gameCode) }
                        },
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(imageVector = Icons.Default.ContentCopy, contentDescription = null)
                    }
                }
                // Lobby capacity card
                Row(
                    modifier = Modifier
                        .weight(1.2f)
                        .height(72.dp)
                        .background(cardGradient, RoundedCornerShape(22.dp))
                        .border(1.5.dp, NeonBlue, RoundedCornerShape(22.dp))
                        .padding(horizontal = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Increasing is allowed only in telegram entry mode, only while no capacity
                    // change is in flight, and only below 30. For example, a capacity of 29 allows
                    // one more tap, and at 30 the plus button disables.
                    val canIncrease =
                        playerEntryMode.value == "telegram" && !updatingCapacity.value &&
                                lobbyCapacity.intValue < 30
                    // The remember is keyed only on scope and godId. The other arguments are state
                    // holders, not values, so the cached lambda still reads the current game id
                    // and capacity at the moment of the tap.
                    IconButton(
                        onClick = remember(scope, godId) {
                            {
                                launchCapacityIncrease(
                                    scope,
                                    gameId,
                                    updatingCapacity,
                                    godId,
                                    lobbyCapacity,
                                    joinedPlayers,
                                    gameStatus,
                                    error
                                )
                            }
                        },
                        modifier = Modifier.size(42.dp),
                        enabled = canIncrease
                    ) {
                        Icon(imageVector = Icons.Default.Add, contentDescription = null)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = "جوین\u200cشده / ظرفیت",
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 11.sp
                        )
                        // Shows joined count over capacity, each passed through faDigits. For
                        // example, 6 players in a 10-seat lobby produce the pair 6 and 10 around
                        // the slash.
                        Text(
                            text = faDigits(joinedPlayers.value.size) + " / " +
                                    faDigits(lobbyCapacity.intValue),
                            color = NeonGold,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // Capacity can't go below five, the joined players or the selected roles
                    val canDecrease =
                        playerEntryMode.value == "telegram" && !updatingCapacity.value &&
                                lobbyCapacity.intValue > maxOf(
                            5,
                            maxOf(joinedPlayers.value.size, selectedCount)
                        )
                    // Example bound: capacity 8, 6 joined and 7 selected gives max(5, max(6, 7)) =
                    // 7, so one decrease is allowed, and at 7 the minus button disables. Like
                    // canIncrease, it also needs telegram mode and no capacity update in flight.
                    IconButton(
                        onClick = remember(scope, godId) {
                            {
                                launchCapacityDecrease(
                                    scope,
                                    gameId,
                                    updatingCapacity,
                                    godId,
                                    lobbyCapacity,
                                    joinedPlayers,
                                    gameStatus,
                                    error
                                )
                            }
                        },
                        modifier = Modifier.size(42.dp),
                        enabled = canDecrease
                    ) {
                        Icon(imageVector = Icons.Default.Remove, contentDescription = null)
                    }
                }
            }
            // The hint checks only for telegram mode. Every other mode value, manual included,
            // gets the second message.
            Text(
                text = if (playerEntryMode.value == "telegram") "تا قبل از ارسال نقش\u200cها می\u200cتوانید تعداد بازیکنان را کم یا زیاد کنید." else "بازیکنان دستی ثبت شدند؛ با اجرای بازی نقش\u200cها شافل می\u200cشوند.",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The manual-entry tools appear only when the mode is exactly manual. Any other value,
            // such as telegram, skips the whole block, including the roles summary.
            if (playerEntryMode.value == "manual") {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The add-player control is offered only while the status is waiting or full.
                    // In other statuses the role control is the row's only weighted child and
                    // takes the full width.
                    if (listOf("waiting", "full").contains(gameStatus.value)) {
                        // With no game yet the id falls back to 0. The error lambda writes its
                        // message into the shared error state. The last argument, the control's
                        // callback, reloads players, capacity and status through
                        // launchManualStart.
                        AddManualPlayerControl(
                            godId,
                            gameId.value ?: 0,
                            roles,
                            remember { { message: String -> error.value = message } },
                            Modifier.weight(1.0f),
                            NeonBlue,
                            remember(scope, godId) {
                                {
                                    launchManualStart(
                                        scope,
                                        gameId,
                                        godId,
                                        joinedPlayers,
                                        lobbyCapacity,
                                        gameStatus,
                                        error
                                    )
                                }
                            }
                        )
                    }
                    // This control uses the same 0 fallback and the same error lambda. Its
                    // callback refreshes lobbyRoles through launchWaitingRole. The unkeyed
                    // remember works because the lambdas capture the error holder, not its current
                    // value.
                    AddWaitingRoleControl(
                        godId,
                        gameId.value ?: 0,
                        roles,
                        remember { { message: String -> error.value = message } },
                        Modifier.weight(1.0f),
                        TeamPurple,
                        remember(scope, godId) {
                            { launchWaitingRole(scope, gameId, godId, lobbyRoles) }
                        }
                    )
                }
                // The roles waiting in the game, as the server last listed them.
                Text(lobbyRoles.value.entries.joinToString("، ") { "${it.key} ×${faDigits(it.value)}" }, Modifier.fillMaxWidth().padding(top = 6.dp), Color.White.copy(alpha = 0.8f), fontSize = 12.sp, textAlign = TextAlign.Center)
            }
            Spacer(modifier = Modifier.height(10.dp))
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.End
            ) {
                // An empty player list shows a placeholder card with two icons and a message
                // instead of the grid.
                if (joinedPlayers.value.isEmpty()) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(cardGradient, RoundedCornerShape(24.dp))
                            .border(1.5.dp, NeonBlue.copy(alpha = 0.6f), RoundedCornerShape(24.dp))
                            .padding(vertical = 26.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Default.TheaterComedy,
                            contentDescription = null,
                            modifier = Modifier.size(52.dp),
                            tint = NeonGold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "هنوز کسی وارد بازی نشده است.",
                            color = NeonGold,
                            fontSize = 18.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        Icon(
                            imageVector = Icons.Default.Groups,
                            contentDescription = null,
                            modifier = Modifier.size(90.dp),
                            tint = Color(0xFF2E4C8C)
                        )
                    }
                } else {
                    // Two player cards per row
                    joinedPlayers.value.chunked(2).forEachIndexed { rowIndex, row ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 5.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Numbers run across rows starting at 1. With five players, chunked(2)
                            // gives rows of 2, 2 and 1, and the player at rowIndex 1, columnIndex
                            // 1 gets 1 * 2 + 1 + 1 = 4. Numbers follow list order, so removing a
                            // player renumbers everyone after them.
                            row.forEachIndexed { columnIndex, player ->
                                val playerNumber = rowIndex * 2 + columnIndex + 1
                                Row(
                                    modifier = Modifier
                                        .weight(1.0f)
                                        .background(cardGradient, RoundedCornerShape(24.dp))
                                        .border(
                                            1.5.dp,
                                            NeonBlue.copy(alpha = 0.75f),
                                            RoundedCornerShape(24.dp)
                                        )
                                        .padding(horizontal = 6.dp, vertical = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The remember is also keyed on player, so each card's lambda
                                    // removes the player that card shows even after the list
                                    // shifts. No busy flag is set, so this button stays enabled
                                    // while a removal is running.
                                    IconButton(
                                        onClick = remember(scope, godId, player) {
                                            {
                                                launchPlayerRemove(
                                                    scope,
                                                    gameId,
                                                    godId,
                                                    player,
                                                    joinedPlayers,
                                                    gameStatus,
                                                    error
                                                )
                                            }
                                        },
                                        modifier = Modifier.size(34.dp)
                                    ) {
                                        Icon(imageVector = Icons.Default.Close, contentDescription = null)
                                    }
                                    // Inside the fixed 30 dp circle, wrapContentHeight centres the
                                    // number vertically, and textAlign centres it horizontally.
                                    Text(
                                        text = playerNumber.toString(),
                                        modifier = Modifier
                                            .size(30.dp)
                                            .background(Color(0xFF3A3010), CircleShape)
                                            .wrapContentHeight(),
                                        color = NeonGold,
                                        fontSize = 17.sp,
                                        textAlign = TextAlign.Center
                                    )
                                    Spacer(modifier = Modifier.width(6.dp))
                                    // A blank display name falls back to a label built from
                                    // playerNumber, so an unnamed fourth player is still labelled
                                    // with 4. maxLines = 1 keeps long names from making the card
                                    // taller.
                                    Text(
                                        text = mixedText(player.displayName.ifBlank { "بازیکن $playerNumber" }),
                                        modifier = Modifier.weight(1.0f),
                                        color = Color.White,
                                        fontSize = 17.sp,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1
                                    )
                                    Icon(
                                        imageVector = Icons.Default.Person,
                                        contentDescription = null,
                                        modifier = Modifier.size(24.dp),
                                        tint = Color.White
                                    )
                                }
                            }
                            // Keeps a lone card at half width
                            if (row.size == 1) {
                                Spacer(modifier = Modifier.weight(1.0f))
                            }
                        }
                    }
                }
            }
        }
        // This spacer, the start button and the last spacer are emitted after the outer column,
        // into whatever layout calls invoke.
        Spacer(modifier = Modifier.height(12.dp))
        // Start is blocked while a start or a capacity update is in flight. It is allowed only for
        // the statuses waiting, full and prepared; any other status string leaves the button
        // disabled.
        val canStart =
            !startingGame.value && !updatingCapacity.value &&
                    listOf("waiting", "full", "prepared").contains(gameStatus.value)
        // The remember is keyed on done as well, since launchGameStart can call it directly. Every
        // other argument is a state holder read at tap time.
        Button(
            onClick = remember(done, scope, godId) {
                {
                    launchGameStart(
                        done,
                        scope,
                        gameId,
                        startingGame,
                        gameStatus,
                        joinedPlayers,
                        lobbyCapacity,
                        error,
                        godId,
                        playerEntryMode
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp)
                .shadow(
                    elevation = 14.dp,
                    shape = RoundedCornerShape(50),
                    ambientColor = Color(0xFFFF2D4A),
                    spotColor = Color(0xFFFF2D4A)
                )
                .border(2.dp, Color(0xFFFF8A9A), RoundedCornerShape(50)),
            enabled = canStart,
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD0102C))
        ) {
            // The label content receives the same two states that decide whether the button is
            // enabled.
            ReviewButtonContent(startingGame, gameStatus)
        }
        Spacer(modifier = Modifier.height(10.dp))
    }

    /**
     * Puts the code on the clipboard as an AnnotatedString with no styling. Callers pass the same
     * clipboard and code the click lambda was keyed on.
     */
    private fun copyGameCode(clipboard: ClipboardManager, gameCode: String) {
        clipboard.setText(AnnotatedString(gameCode))
    }

    /**
     * Takes every value as a parameter, though its only caller passes this class's own fields. The
     * new capacity, player list and status are left to incrementWaitingCapacity, which receives
     * the holders it needs to write them.
     */
    private fun launchCapacityIncrease(
        scope: CoroutineScope,
        gameId: MutableState<Int?>,
        updatingCapacity: MutableState<Boolean>,
        godId: Long,
        lobbyCapacity: MutableIntState,
        joinedPlayers: MutableState<List<GamePlayer>>,
        gameStatus: MutableState<String>,
        error: MutableState<String?>
    ) {
        // The id is captured here as a plain Int, so the coroutine uses this id even if gameId
        // changes before the call runs.
        val sessionId = gameId.value ?: return
        // Raised before the coroutine starts, so both capacity buttons and the start button are
        // disabled at once. incrementWaitingCapacity receives the flag; nothing here lowers it. A missing
        // game id returns above without raising it.
        updatingCapacity.value = true
        scope.launch {
            incrementWaitingCapacity(
                godId = godId,
                id = sessionId,
                lobbyCapacity = lobbyCapacity,
                joinedPlayers = joinedPlayers,
                gameStatus = gameStatus,
                error = error,
                updatingCapacity = updatingCapacity,
            )
        }
    }

    /**
     * Mirrors launchCapacityIncrease. The lower bound computed in canDecrease is enforced only
     * through the button's enabled state and is not checked again here.
     */
    private fun launchCapacityDecrease(
        scope: CoroutineScope,
        gameId: MutableState<Int?>,
        updatingCapacity: MutableState<Boolean>,
        godId: Long,
        lobbyCapacity: MutableIntState,
        joinedPlayers: MutableState<List<GamePlayer>>,
        gameStatus: MutableState<String>,
        error: MutableState<String?>
    ) {
        // The id snapshot works the same way as in the increase path. A null id returns before the
        // flag is raised.
        val sessionId = gameId.value ?: return
        // Same locking as the increase: set before launch and handed to decrementWaitingCapacity. Nothing
        // in this class clears it.
        updatingCapacity.value = true
        scope.launch {
            decrementWaitingCapacity(
                godId = godId,
                id = sessionId,
                lobbyCapacity = lobbyCapacity,
                joinedPlayers = joinedPlayers,
                gameStatus = gameStatus,
                error = error,
                updatingCapacity = updatingCapacity,
            )
        }
    }

    /**
     * Reloads the waiting roles into lobbyRoles, which feed the summary line in manual mode.
     * Unlike the other helpers, it passes no error holder to the call it launches, and a null game
     * id does nothing.
     */
    private fun launchWaitingRole(
        scope: CoroutineScope,
        gameId: MutableState<Int?>,
        godId: Long,
        lobbyRoles: MutableState<Map<String, Int>>
    ) {
        gameId.value?.let { sessionId: Int ->
            scope.launch {
                loadWaitingRoles(
                    godId = godId,
                    id = sessionId,
                    lobbyRoles = lobbyRoles,
                )
            }
        }
    }

    /**
     * Only reloads the game state: loadGameState receives the players, capacity, status and error
     * holders for this id. No busy flag is raised, and a null game id does nothing.
     */
    private fun launchManualStart(
        scope: CoroutineScope,
        gameId: MutableState<Int?>,
        godId: Long,
        joinedPlayers: MutableState<List<GamePlayer>>,
        lobbyCapacity: MutableIntState,
        gameStatus: MutableState<String>,
        error: MutableState<String?>
    ) {
        gameId.value?.let { sessionId: Int ->
            scope.launch {
                loadGameState(
                    godId = godId,
                    id = sessionId,
                    joinedPlayers = joinedPlayers,
                    lobbyCapacity = lobbyCapacity,
                    gameStatus = gameStatus,
                    error = error,
                )
            }
        }
    }

    /**
     * Sends a removal for this exact player object. With no flag guarding it, quick taps on two
     * cards launch two independent removals.
     */
    private fun launchPlayerRemove(
        scope: CoroutineScope,
        gameId: MutableState<Int?>,
        godId: Long,
        player: GamePlayer,
        joinedPlayers: MutableState<List<GamePlayer>>,
        gameStatus: MutableState<String>,
        error: MutableState<String?>
    ) {
        val sessionId = gameId.value ?: return
        scope.launch {
            removeWaitingPlayer(
                godId = godId,
                id = sessionId,
                player = player,
                joinedPlayers = joinedPlayers,
                gameStatus = gameStatus,
                error = error,
            )
        }
    }

    private fun launchGameStart(
        done: (Int) -> Unit,
        scope: CoroutineScope,
        gameId: MutableState<Int?>,
        startingGame: MutableState<Boolean>,
        gameStatus: MutableState<String>,
        joinedPlayers: MutableState<List<GamePlayer>>,
        lobbyCapacity: MutableIntState,
        error: MutableState<String?>,
        godId: Long,
        playerEntryMode: MutableState<String>
    ) {
        // The guards run in order: no game id does nothing, a start already in progress does
        // nothing, a prepared game goes straight to done, and a lobby that is not full is refused
        // with a message.
        val sessionId = gameId.value ?: return
        if (startingGame.value) return
        // No server call is made for a prepared game. done receives the id at once, and
        // startingGame is never raised on this path.
        if (gameStatus.value == "prepared") {
            done(sessionId)
            return
        }
        // This check applies in every entry mode. For example, capacity 10 with 8 joined writes an
        // error naming both numbers and returns without raising startingGame, so the button stays
        // enabled.
        if (joinedPlayers.value.size < lobbyCapacity.intValue) {
            error.value =
                "برای شافل نقش\u200cها باید هر ${lobbyCapacity.intValue} بازیکن وارد بازی شوند؛ اکنون ${joinedPlayers.value.size} نفر وارد شده\u200cاند."
            return
        }
        // Set before launching so canStart turns false and the guard above rejects repeat taps.
        // Only startReviewGame receives the flag after this point.
        startingGame.value = true
        // startReviewGame receives done, the entry mode, the status and error holders, and the
        // raised startingGame flag, all for the id captured above.
        scope.launch {
            startReviewGame(
                godId = godId,
                id = sessionId,
                done = done,
                playerEntryMode = playerEntryMode,
                gameStatus = gameStatus,
                error = error,
                startingGame = startingGame,
            )
        }
    }

}
