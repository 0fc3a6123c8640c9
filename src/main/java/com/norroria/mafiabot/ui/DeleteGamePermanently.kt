/*
 * Deletes a game on the server, then mirrors the deletion in the caller's Compose state and
 * reports the outcome, success included, through the shared message state.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.MyGame

internal suspend fun deleteGamePermanently(
    game: MyGame,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    currentGame: MutableState<GameStateResult?>,
    myGames: MutableState<List<MyGame>>,
    globalError: MutableState<String?>,
) {
    ApiClient.deleteGamePermanently(managerId.value, managerPin.value, game.id)
        .onSuccess {
            // Clears the open game only if it is the deleted one.
            if (currentGame.value?.gameId == game.id) currentGame.value = null
            // Removes every entry with that id from the list.
            myGames.value = myGames.value.filterNot { it.id == game.id }
            globalError.value = "بازی با موفقیت پاک شد"
        }
        .onFailure { globalError.value = it.message ?: "خطا در پاک کردن بازی" }
}
