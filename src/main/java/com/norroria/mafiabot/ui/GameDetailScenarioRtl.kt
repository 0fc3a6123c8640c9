package com.norroria.mafiabot.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameStateResult

@Composable internal fun GameDetailScenarioRtl(game: GameStateResult, roleCatalog: MutableState<List<GameRole>>, showScenarioInfo: MutableState<Boolean>) {
    // Forces right-to-left layout for the scenario view regardless of device locale; arguments
    // pass straight to GameDetailRolesPanel.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) { GameDetailRolesPanel(game, roleCatalog, showScenarioInfo) }
}
