package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.MyGame

internal suspend fun loadSuperGodGames(
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    myGames: MutableState<List<MyGame>>,
    globalError: MutableState<String>
) {
    // Success replaces myGames entirely. Failure keeps the previous list and only sets
    // globalError.
    ApiClient.superGodGames(managerId.value, managerPin.value)
        .onSuccess { myGames.value = it }
        .onFailure { globalError.value = it.message ?: "خطا در دریافت بازی\u200cها" }
}
