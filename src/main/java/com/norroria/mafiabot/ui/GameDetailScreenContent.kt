/*
 * Renders the night-phase panel with the announcement, one text line per entry in nightPending,
 * and a confirm button that runs submitNightResult in the given coroutine scope. The button and
 * submitNightResult share nightResultSubmitting. The click sets it to true before launching, which
 * disables the button and shows a spinner. submitNightResult sets it back to false when the server
 * call ends. killSelection, showNightResultConfirmation and nightActionsLog are passed through
 * unchanged so the submission can reset them on success.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.NightActionEntry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun GameDetailScreenContent(
    nightPending: MutableState<List<String>>,
    outs: List<GamePlayer>,
    announce: String,
    scope: CoroutineScope,
    godId: Long,
    game: GameStateResult,
    onRefresh: () -> Unit,
    onError: (String) -> Unit,
    nightResultSubmitting: MutableState<Boolean>,
    killSelection: SnapshotStateList<Int>,
    showNightResultConfirmation: MutableState<Boolean>,
    nightActionsLog: MutableState<List<NightActionEntry>>,
) {
    // The dialog content is laid out right-to-left.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column {
            Text(announce)
            // Reading nightPending.value here redraws the lines whenever the list is replaced; an
            // empty list leaves only the announcement and the button.
            nightPending.value.forEach { pending -> Text(pending) }
            // The flag is set synchronously in the click handler rather than inside the coroutine,
            // so the button turns disabled on the next recomposition and repeated taps do not
            // start overlapping submissions.
            Button(
                onClick = {
                    nightResultSubmitting.value = true
                    scope.launch {
                        submitNightResult(
                            godId,
                            game,
                            killSelection,
                            onRefresh,
                            showNightResultConfirmation,
                            nightActionsLog,
                            onError,
                            nightResultSubmitting,
                        )
                    }
                },
                enabled = !nightResultSubmitting.value,
            ) {
                // This reads the same flag as enabled, so the spinner is shown exactly while the
                // button is disabled.
                if (nightResultSubmitting.value) {
                    CircularProgressIndicator()
                } else {
                    Icon(Icons.Filled.Check, contentDescription = null)
                }
            }
        }
    }
}
