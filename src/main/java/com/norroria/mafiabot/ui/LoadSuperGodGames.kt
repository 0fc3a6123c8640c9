/*
 * Both overloads fetch the super-god game list into myGames using the manager's id and pin, and
 * set globalError, with a fixed fallback text, on failure; only the second also changes the
 * screen.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.MyGame

internal suspend fun loadSuperGodGames(
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    myGames: MutableState<List<MyGame>>,
    globalError: MutableState<String?>
) {
    ApiClient.superGodGames(managerId.value, managerPin.value)
        .onSuccess { myGames.value = it }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت بازی\u200cها" }
}

internal suspend fun loadSuperGodGames(
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    myGames: MutableState<List<MyGame>>,
    screen: MutableState<Screen>,
    globalError: MutableState<String?>,
) {
    ApiClient.superGodGames(managerId.value, managerPin.value)
        .onSuccess { myGames.value = it; screen.value = Screen.SUPERGOD_GAMES }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت بازی\u200cها" }
}
