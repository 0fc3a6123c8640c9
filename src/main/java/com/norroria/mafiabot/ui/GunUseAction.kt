/*
 * Sends one day-gun shot from the gun's holder at a chosen player, reports the outcome as a
 * message, then reloads the gun list and burn flag and asks the caller to refresh.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.DayGun
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult

internal class GunUseAction(
    private val godId: Long, private val game: GameStateResult, private val g: DayGun,
    private val pl: GamePlayer, private val onError: (String) -> Unit,
    private val onRefresh: () -> Unit, private val dayGuns: MutableState<List<DayGun>>,
    private val gunBurnOn: MutableState<Boolean>
) {
    /**
     * Must be called from a coroutine because both ApiClient calls suspend.
     */
    suspend fun run() {
        // On success the result splits into the gun type and whether it hit; this outcome message
        // also goes through onError.
        ApiClient.gunUse(godId, game.gameId, g.holderId, pl.id).onSuccess { (type, hit) ->
            onError(if (hit) "گان $type بود؛ ${pl.displayName} از بازی بیرون رفت."
                    else "گان $type بود؛ اتفاقی نیفتاد.")
            // Runs only after a successful shot; if this reload fails, the old gun states stay and
            // no error is shown.
            ApiClient.dayGuns(godId, game.gameId).onSuccess { (m, b) ->
                dayGuns.value = m; gunBurnOn.value = b
            }
            // Runs even if the gun reload failed, because it sits outside that onSuccess.
            onRefresh()
        }.onFailure { onError(it.message ?: "خطا در ثبت شلیک") }
    }
}
