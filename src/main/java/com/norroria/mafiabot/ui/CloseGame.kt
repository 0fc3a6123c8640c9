/*
 * Closes one game on the server using the god id held in state; on success it drops the matching
 * open game and reloads the list, and on failure it puts the error message, or a fixed fallback
 * text, into globalError.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.MyGame
import kotlinx.coroutines.CoroutineScope

internal suspend fun closeGame(
    game: MyGame,
    godId: MutableLongState,
    currentGame: MutableState<GameStateResult?>,
    scope: CoroutineScope,
    myGames: MutableState<List<MyGame>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>
) {
    ApiClient.closeGame(godId.longValue, game.id)
        .onSuccess {
            // Clear the open game if it is the one that was just closed
            val cg = currentGame.value
            if (cg != null && cg.gameId == game.id) {
                currentGame.value = null
            }

            // The reload runs only after a successful close, so the refreshed list can reflect the
            // closed game.
            loadMyGames(scope, godId, myGames, screen, globalError)
        }
        .onFailure { globalError.value = it.message ?: "خطا در بستن بازی" }
}
