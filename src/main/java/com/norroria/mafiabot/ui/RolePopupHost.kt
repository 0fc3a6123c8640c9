/*
 * Renders one player's role popup by passing every argument unchanged to GameDetailPopupContent,
 * inside a right-to-left layout direction.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameStateResult

@Composable
fun RolePopupHost(
    popupPlayer: GamePlayer,
    game: GameStateResult,
    roleDetails: String,
    closeRolePopup: () -> Unit,
    roleInfo: GameRole?,
    rolePopupClosing: MutableState<Boolean>
) {
    // Overriding LocalLayoutDirection here makes everything the popup content lays out mirror
    // right-to-left, whatever the device's own layout direction is.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        GameDetailPopupContent(
            popupPlayer,
            game,
            roleDetails,
            closeRolePopup,
            roleInfo,
            rolePopupClosing
        )
    }
}
