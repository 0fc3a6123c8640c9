/*
 * Displays the voting content for a game in right-to-left layout, forwarding the votes map,
 * elimination selection list and visibility flag to GameDetailContent.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.norroria.mafiabot.data.GameStateResult

@Composable
fun VoteHost(
    game: GameStateResult,
    votes: SnapshotStateMap<Int, Int>,
    eliminationSelection: SnapshotStateList<Int>,
    showVote: MutableState<Boolean>
) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        // The votes map and selection list are snapshot state, so edits made inside the content
        // recompose every reader of them.
        GameDetailContent(game, votes, eliminationSelection, showVote)
    }
}
