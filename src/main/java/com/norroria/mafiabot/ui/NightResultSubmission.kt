/*
 * Sends the selected kill targets to ApiClient.resolveNight. On success it resets the night UI
 * state and triggers a refresh; on failure it reports the error message, or a fixed fallback text
 * when it is null.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.NightActionEntry

internal suspend fun submitNightResult(
    godId: Long,
    game: GameStateResult,
    killSelection: SnapshotStateList<Int>,
    onRefresh: () -> Unit,
    showNightResultConfirmation: MutableState<Boolean>,
    nightActionsLog: MutableState<List<NightActionEntry>>,
    onError: (String) -> Unit,
    nightResultSubmitting: MutableState<Boolean>,
) {
    // toList copies the selection, so clearing it afterwards cannot alter what was sent.
    ApiClient.resolveNight(godId, game.gameId, killSelection.toList())
        .onSuccess {
            showNightResultConfirmation.value = false
            killSelection.clear()
            nightActionsLog.value = emptyList()
            onRefresh()
        }
        .onFailure { err -> onError(err.message ?: "خطا در ثبت نتیجه شب") }
    // Runs after both branches, so the button is re-enabled whether the call succeeded or failed.
    nightResultSubmitting.value = false
}
