/*
 * Lets a pointer input block react to long presses, ignoring the other tap kinds.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectNightTableTaps(
    onLongPress: () -> Unit,
) {
    detectTapGestures(onLongPress = { onLongPress() })
}
