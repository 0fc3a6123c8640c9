/*
 * Supplies the gun detail screen's layout direction through a composition local, so composables
 * inside GameDetailGunContent that read LocalLayoutDirection mirror their order and alignment; the
 * MutableState objects are shared with the caller, so any writes made inside show up outside too.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.norroria.mafiabot.data.DayGun
import com.norroria.mafiabot.data.GameStateResult
import kotlinx.coroutines.CoroutineScope

@Composable internal fun GameDetailRtlContent(g: DayGun, game: GameStateResult, scope: CoroutineScope, godId: Long, onError: (String?) -> Unit,
    dayGuns: MutableState<List<DayGun>>, gunBurnOn: MutableState<Boolean>, onRefresh: () -> Unit, gunShooter: MutableState<DayGun?>) {
    // Forces right-to-left layout for the gun detail regardless of device locale; every argument
    // passes unchanged to GameDetailGunContent.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) { GameDetailGunContent(g, game, scope, godId, onError, dayGuns, gunBurnOn, onRefresh, gunShooter) }
}
