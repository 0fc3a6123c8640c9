/*
 * Detects tap gestures in this pointer scope and calls onRoleTap on a long press only while
 * rolePopupPlayerId is null, so no popup is open.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.awaitRoleTap(
    onRoleTap: () -> Unit,
    rolePopupPlayerId: MutableState<Int?>
) {
    detectTapGestures(
        onLongPress = {
            if (rolePopupPlayerId.value == null) onRoleTap()
        }
    )
}
