/*
 * Clears one actor's night entries and then refreshes the UI state, choosing the actor the same
 * way runNightActions does but submitting no targets.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.NightActionEntry
import com.norroria.mafiabot.data.NightOption

internal suspend fun refreshAfterNightClear(
    shot: Boolean,
    sh: NightOption?,
    godId: Long,
    game: GameStateResult,
    o: NightOption?,
    checkResult: MutableState<String?>,
    nightActionsLog: MutableState<List<NightActionEntry>>,
    nightOptions: MutableState<List<NightOption>>
) {
    // The clear result is discarded, so a failed clear is neither reported nor stops the refresh.
    if (shot && sh != null) {
        ApiClient.nightActionClear(
            godId = godId,
            gameId = game.gameId,
            actorId = sh.playerId,
            shot = true
        )
    } else {
        o?.let {
            ApiClient.nightActionClear(
                godId = godId,
                gameId = game.gameId,
                actorId = it.playerId,
                stolen = it.stolen
            )
        }
    }
    // The check result is reset even when no actor was cleared or the clear failed.
    checkResult.value = null
    // A failed reload leaves the previous list in place.
    ApiClient.nightActionsList(godId, game.gameId).onSuccess { nightActionsLog.value = it }
    ApiClient.nightOptions(godId, game.gameId).onSuccess { nightOptions.value = it }
}
