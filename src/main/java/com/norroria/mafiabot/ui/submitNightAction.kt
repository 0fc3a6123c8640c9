/*
 * Sends one night action, naming the acting player's option, the chosen target and a slot. On
 * success it stores a message under that slot and calls refresh; on failure it reports through
 * onError. busy is cleared afterward in both cases.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.NightOption

internal suspend fun submitNightAction(
    godId: Long,
    game: GameStateResult,
    opt: NightOption,
    selectedTarget: GamePlayer,
    slot: Int,
    results: SnapshotStateMap<Int, String>,
    refresh: () -> Unit,
    onError: (String) -> Unit,
    busy: MutableState<Boolean>,
) {
    // Results are keyed by slot, so a later submission for the same slot replaces its message; a
    // check result gets a team label, anything else a plain confirmation.
    ApiClient.nightAction(godId, game.gameId, opt.playerId, selectedTarget.id, slot)
        .onSuccess { result ->
            results[slot] = result.checkTeam?.let { "نتیجه استعلام: ${teamLabel(it)}" } ?: "ثبت شد"
            refresh()
        }.onFailure { onError(it.message ?: "خطا") }
    busy.value = false
}
