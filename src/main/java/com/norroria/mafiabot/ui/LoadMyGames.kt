/*
 * Fetches the current god id's games, then either stores them and opens the my-games screen or
 * sets the global error.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.MyGame

internal suspend fun loadMyGames(
    godId: MutableLongState,
    myGames: MutableState<List<MyGame>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>
) {
    val result = ApiClient.myGames(godId.longValue)
    result.onSuccess { games ->
        myGames.value = games
        screen.value = Screen.MY_GAMES
    }
    // A null exception message falls back to a fixed text, and the list and screen keep their old
    // values.
    result.onFailure { globalError.value = it.message ?: "خطا در دریافت بازی‌ها" }
}
