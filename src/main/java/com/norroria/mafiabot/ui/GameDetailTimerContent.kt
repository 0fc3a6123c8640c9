/*
 * Renders a countdown panel for a speech timer whose duration, remaining seconds, running and
 * finished flags all live in state passed in by the caller. Nothing here decrements the remaining
 * seconds; the code only reads them and resets them to the full duration. A ring drawn from
 * remaining over duration shows progress, while buttons adjust the duration by ten seconds, toggle
 * mute, start, pause or restart, reset, and close. The duration and the mute flag are stored in
 * the given preferences under keys ending in the game id.
 */
package com.norroria.mafiabot.ui

import android.content.SharedPreferences
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GameStateResult
import kotlin.math.cos
import kotlin.math.sin

@Composable
internal fun GameDetailTimerContent(
    speechDuration: MutableIntState,
    speechRemaining: MutableIntState,
    speechRunning: MutableState<Boolean>,
    speechFinished: MutableState<Boolean>,
    speechPrefs: SharedPreferences,
    game: GameStateResult,
    showTimer: MutableState<Boolean>
) {
    val muted = remember {
        // The mute flag is read from preferences once, when first remembered, and defaults to
        // false when no value is stored for this game.
        mutableStateOf<Boolean>(speechPrefs.getBoolean("mute_${game.gameId}", false))
    }
    
    // Only exactly zero counts as ended, and that one flag drives the red colours, the status line
    // and what the main button does.
    val ended = speechRemaining.intValue == 0
    val ringColor = if (ended) Color(0xFFFF3B5C) else TeamGreen
    
    // The target is a fraction of the full time, so 45 seconds left of 60 gives 0.75. The
    // coerceAtLeast guards against a zero duration. While running, the 1000 ms linear tween makes
    // each one-second step glide evenly, and 300 ms makes manual edits settle quickly.
    val progress by animateFloatAsState(
        targetValue = speechRemaining.intValue.toFloat() / speechDuration.intValue.coerceAtLeast(1),
        animationSpec = tween(if (speechRunning.value) 1000 else 300, easing = LinearEasing),
        label = "speechRing"
    )

    // The duration is clamped to 10..180 seconds, so 175 plus 10 stores 180. Any change also
    // refills the remaining time, stops and un-finishes the timer, and saves the clamped value.
    val setDuration = { d: Int ->
        val nd = d.coerceIn(10, 180)
        speechDuration.intValue = nd
        speechRemaining.intValue = nd
        speechRunning.value = false
        speechFinished.value = false
        speechPrefs.edit().putInt("duration_${game.gameId}", nd).apply()
    }

    Column(
        neonPanel(Modifier.fillMaxWidth(), accent = ringColor, corner = 32.dp)
            .padding(horizontal = 20.dp, vertical = 22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("زمان", color = Color.White, fontSize = 26.sp)
        
        Text(
            text = when {
                ended -> "زمان به پایان رسید"
                speechRunning.value -> "در حال شمارش"
                // This means paused: not zero, not running, and some time already used. A full,
                // stopped timer falls through to the ready label.
                speechRemaining.intValue < speechDuration.intValue -> "متوقف شده"
                else -> "آماده"
            },
            color = if (ended) Color(0xFFFF6B7A) else Color.White.copy(alpha = 0.65f),
            fontSize = 13.sp
        )
        
        Spacer(Modifier.height(16.dp))
        
        Box(Modifier.size(230.dp), contentAlignment = Alignment.Center) {
            // Background track, progress arc and a glowing knob at the arc's end
            Canvas(Modifier.fillMaxSize()) {
                val sw = 14.dp.toPx()
                drawArc(
                    color = Color.White.copy(alpha = 0.08f),
                    startAngle = -90f, sweepAngle = 360f, useCenter = false,
                    style = Stroke(width = sw)
                )
                // A sweep of zero draws no arc, and a sweep of 360 closes the ring.
                val sweep = progress * 360f
                drawArc(
                    brush = Brush.sweepGradient(listOf(NeonGold, ringColor, ringColor, NeonGold)),
                    startAngle = -90f, sweepAngle = sweep, useCenter = false,
                    style = Stroke(width = sw, cap = StrokeCap.Round)
                )
                // Subtracting 90 degrees moves the start to the top, because canvas y grows
                // downward. For example, progress 0.25 gives a sweep of 90, an angle of 0 and a
                // knob at the right edge. The radius is half the smaller side, so the knob sits on
                // the stroke's centre line.
                val ang = Math.toRadians(sweep + -90.0)
                val r = size.minDimension / 2f
                val c = Offset(size.width / 2f + (r * cos(ang)).toFloat(), size.height / 2f + (r * sin(ang)).toFloat())
                // The knob is skipped at zero progress, so an empty ring shows no marker at the
                // top.
                if (progress > 0f) {
                    drawCircle(ringColor.copy(alpha = 0.35f), radius = sw * 1.2f, center = c)
                    drawCircle(Color.White, radius = sw * 0.45f, center = c)
                }
            }
            // For 125 seconds this gives 2 and 5, and the seconds are padded to "05" before
            // conversion.
            val mm = speechRemaining.intValue / 60
            val ss = speechRemaining.intValue % 60
            Text(
                text = "${faDigits(mm)}:${faDigits(ss.toString().padStart(2, '0'))}",
                color = if (ended) Color(0xFFFF6B7A) else Color.White,
                fontSize = 58.sp
            )
        }
        
        Spacer(Modifier.height(18.dp))
        
        Row(
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The duration can only change while stopped, and a change restarts the count from the
            // new full duration.
            TimerSquareButton(Icons.Default.Add, "۱۰ ثانیه بیشتر", Color.White) { if (!speechRunning.value) setDuration(speechDuration.intValue + 10) }
            TimerSquareButton(
                icon = if (muted.value) Icons.Default.VolumeOff else Icons.Default.VolumeUp,
                label = if (muted.value) "صدا خاموش" else "صدا روشن",
                color = if (muted.value) Color(0xFFFF6B7A) else TeamGreen,
                onClick = { muted.value = !muted.value; speechPrefs.edit().putBoolean("mute_${game.gameId}", muted.value).apply() }
            )
            TimerSquareButton(Icons.Default.Remove, "۱۰ ثانیه کمتر", Color.White) { if (!speechRunning.value) setDuration(speechDuration.intValue - 10) }
        }
        
        Spacer(Modifier.height(18.dp))
        
        val shapeB = RoundedCornerShape(50)
        Box(
            Modifier.fillMaxWidth().height(56.dp).shadow(10.dp, shapeB, ambientColor = Color(0xFFFF3B5C), spotColor = Color(0xFFFF3B5C))
                .background(Brush.verticalGradient(listOf(Color(0xFFE0394A), Color(0xFF9A1424))), shapeB).clip(shapeB)
                .clickable {
                    // After time runs out, pressing the button refills the time, clears finished
                    // and starts at once. In any other state it just toggles pause and resume.
                    if (ended) {
                        speechRemaining.intValue = speechDuration.intValue
                        speechFinished.value = false
                        speechRunning.value = true
                    } else {
                        speechRunning.value = !speechRunning.value
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = when {
                    // Running is checked first, so "stop" shows even though the other cases could
                    // also match.
                    speechRunning.value -> "توقف"
                    ended -> "شروع دوباره"
                    speechRemaining.intValue < speechDuration.intValue -> "ادامه"
                    else -> "شروع"
                },
                color = Color.White, fontSize = 20.sp
            )
        }
        
        Row(
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Reset stops the timer and refills the remaining time but keeps the current duration
            // and writes nothing to preferences.
            TextButton(onClick = { speechRunning.value = false; speechRemaining.intValue = speechDuration.intValue; speechFinished.value = false }) {
                Text("بازنشانی")
            }
            // Closing only hides the panel. The running flag is left as it is.
            TextButton(onClick = { showTimer.value = false }) {
                Text("بستن")
            }
        }
    }
}
