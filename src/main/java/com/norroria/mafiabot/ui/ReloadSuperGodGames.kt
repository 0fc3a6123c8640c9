/*
 * Loads the manager's game list with the stored id and PIN; success replaces the list and opens
 * the games screen, while failure sets only the error message.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.MyGame

internal suspend fun reloadSuperGodGames(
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
