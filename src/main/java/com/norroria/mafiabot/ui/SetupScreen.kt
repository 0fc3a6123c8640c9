/*
 * The player-count step of a custom game: a stepper plus a button that moves on to role selection.
 * The stepper only shows players and calls the increment or decrement callback. It applies no
 * bounds itself, so any limit is up to the caller.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The player count of a custom game, then on to its roles.
@Composable
internal fun SetupScreen(players: Int, onIncrement: () -> Unit, onDecrement: () -> Unit, onBack: () -> Unit, onNext: () -> Unit) {
    SimplePage("تعداد بازیکنان", onBack) {
        RtlColumn {
            PlayerCountStepper(players, onIncrement, onDecrement)
            GoldButton("انتخاب نقش‌ها", onClick = onNext)
        }
    }
}

@Composable
internal fun PlayerCountStepper(players: Int, onIncrement: () -> Unit, onDecrement: () -> Unit) =
    Row(Modifier.fillMaxWidth(), Arrangement.Center, Alignment.CenterVertically) {
        CustomStepButton(Icons.Default.Remove, onClick = onDecrement)
        // The fixed 110 dp width keeps the two buttons from shifting when the number gains or
        // loses digits.
        Text("${faDigits(players)} نفر", Modifier.width(110.dp), NeonGold, fontSize = 30.sp, fontFamily = TitrFont, textAlign = TextAlign.Center)
        CustomStepButton(Icons.Default.Add, onClick = onIncrement)
    }
