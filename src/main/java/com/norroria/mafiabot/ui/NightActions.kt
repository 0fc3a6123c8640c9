/*
 * Submits one actor's night targets: it clears that actor's existing entries on the server, posts
 * each target in order, then reloads the action log and the night options into Compose state. When
 * shot is true and sh is present, sh's player acts through the shot endpoints; otherwise o acts
 * through the generic action endpoints with its stolen flag. Failures go to onError as messages
 * and are not thrown.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.NightActionEntry
import com.norroria.mafiabot.data.NightOption

internal suspend fun runNightActions(
    shot: Boolean,
    sh: NightOption?,
    godId: Long,
    game: GameStateResult,
    o: NightOption?,
    targets: List<Int>,
    gunsmithRow: Boolean,
    gunOf: Map<Int, String>,
    extra: String,
    onError: (String) -> Unit,
    checkResult: MutableState<String?>,
    nightActionsLog: MutableState<List<NightActionEntry>>,
    nightOptions: MutableState<List<NightOption>>
) {
    // Clear the actor's previous night entries before submitting the new targets
    val cleared = if (shot && sh != null) {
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
    // A failed clear is reported and no targets are submitted, so old and new entries never mix.
    cleared?.onFailure { onError(it.message ?: "خطا در پاک کردن اکشن‌های قبلی") }
    // When there is no actor, cleared is null and null != true still enters the loop, but each
    // target then matches neither branch, so nothing is posted.
    if (cleared?.isFailure != true) targets.forEachIndexed { idx, tid ->
        if (shot && sh != null) {
            // The sequence is idx + 1, so targets [7, 3] are sent as 7 with sequence 1 and then 3
            // with sequence 2.
            ApiClient.nightShot(
                godId = godId,
                gameId = game.gameId,
                shooterId = sh.playerId,
                targetId = tid,
                sequence = idx + 1
            ).onFailure { onError(it.message ?: "خطا در ثبت شات") }
        } else if (o != null) {
            // A gunsmith row takes each target's variant from gunOf, which gives null for a target
            // with no entry; other rows send the same extra for every target.
            val variant = if (gunsmithRow) gunOf[tid] else extra
            // Each success overwrites checkResult, so after several targets it holds the last
            // one's checkTeam.
            ApiClient.nightAction(
                godId = godId,
                gameId = game.gameId,
                actorId = o.playerId,
                targetId = tid,
                sequence = idx + 1,
                variant = variant,
                stolen = o.stolen
            ).onSuccess { r ->
                checkResult.value = r.checkTeam
            }.onFailure { onError(it.message ?: "خطا در ثبت اکشن") }
        }
    }
    // Both reloads run even after a failed clear or failed submissions, and a failed reload leaves
    // the previous state unchanged without reporting anything.
    ApiClient.nightActionsList(godId, game.gameId).onSuccess { nightActionsLog.value = it }
    ApiClient.nightOptions(godId, game.gameId).onSuccess { nightOptions.value = it }
}
