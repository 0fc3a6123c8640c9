/*
 * Sends a reveal step for the shown player to close the role popup, clearing the popup's player id
 * and refreshing on success, or reporting an error on failure.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult

suspend fun hideRolePopup(
    godId: Long,
    game: GameStateResult,
    popupPlayer: GamePlayer,
    onRefresh: () -> Unit,
    rolePopupPlayerId: MutableState<Int?>,
    onError: (String) -> Unit,
    rolePopupClosing: MutableState<Boolean>
) {
    ApiClient.revealStep(godId, game.gameId, popupPlayer.id).onSuccess {
        // Cleared before onRefresh so the refreshed screen no longer shows this popup.
        rolePopupPlayerId.value = null
        onRefresh()
    }.onFailure {
        onError(it.message ?: "خطا در مخفی\u200cکردن نقش")
    }
    // The closing flag is cleared whether the request succeeded or not.
    rolePopupClosing.value = false
}
