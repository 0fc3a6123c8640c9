/*
 * Shows the speech timer by handing its duration, remaining time, running and finished flags,
 * preferences, game and visibility flag unchanged to GameDetailTimerContent, in right-to-left
 * layout.
 */
package com.norroria.mafiabot.ui

import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.norroria.mafiabot.data.GameStateResult

@Composable
fun SpeechTimerHost(
    speechDuration: MutableIntState,
    speechRemaining: MutableIntState,
    speechRunning: MutableState<Boolean>,
    speechFinished: MutableState<Boolean>,
    speechPrefs: SharedPreferences,
    game: GameStateResult,
    showTimer: MutableState<Boolean>
) {
    // The state holders are passed as objects, so writes made inside the timer content change the
    // same state the caller reads.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        GameDetailTimerContent(
            speechDuration,
            speechRemaining,
            speechRunning,
            speechFinished,
            speechPrefs,
            game,
            showTimer
        )
    }
}
