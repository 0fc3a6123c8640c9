/*
 * Checks a password with one of two ApiClient calls, then calls onSuccess or sets a fixed error
 * message, and clears busy either way.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState

import com.norroria.mafiabot.data.ApiClient

internal suspend fun SettingsLoginRequest(
    gameDeletionLogin: Boolean,
    id: Long,
    password: MutableState<String>,
    onSuccess: (Long, String) -> Unit, error: MutableState<String>, busy: MutableState<Boolean>) {
    // map { } drops each call's value, so both branches have the same result type.
    val login = if (gameDeletionLogin) ApiClient.superGodGames(id, password.value).map { } else ApiClient.settingsLogin(id, password.value).map { }
    login
        .onSuccess { onSuccess(id, password.value) }
        .onFailure { error.value = "یوزرنیم یا پسورد اشتباه است" }
    busy.value = false
}
