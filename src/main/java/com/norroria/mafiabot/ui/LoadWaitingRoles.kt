/*
 * Replaces the lobby's role map with the server's waiting roles for this game.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState

import com.norroria.mafiabot.data.ApiClient

internal suspend fun loadWaitingRoles(
    godId: Long,
    id: Int,
    lobbyRoles: MutableState<Map<String, Int>>
) {
    // A failed request is ignored and the previous roles stay in place.
    ApiClient.waitingRoles(godId, id)
        .onSuccess { roles -> lobbyRoles.value = roles }
}
