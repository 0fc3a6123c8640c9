/*
 * Sends a reveal step for the chosen player and, on success, stores that player's id as the open
 * popup before refreshing; failures go to onError.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult

suspend fun openRoleReveal(
    godId: Long,
    game: GameStateResult,
    player: GamePlayer,
    onRefresh: () -> Unit,
    rolePopupPlayerId: MutableState<Int?>,
    onError: (String) -> Unit
) {
    ApiClient.revealStep(godId, game.gameId, player.id).onSuccess {
        rolePopupPlayerId.value = player.id
        onRefresh()
    }.onFailure {
        onError(it.message ?: "خطا")
    }
}
