/*
 * Renders two config lines in the caller's column, each writing edits straight back into a
 * caller-owned integer state.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

/** Card content for the doctor's save limits. */
class CustomScenarioDoctorCard(
    private val docN: MutableIntState,
    private val docSelf: MutableIntState
) {
    @Composable
    fun ColumnScope.CfgCard() {
        // The per-night line passes a 1 to 10 range, while the self-save line relies on CfgLine's
        // defaults.
        CfgLine("سیو در هر شب", docN.intValue, onValueChange = { docN.intValue = it }, min = 1, max = 10)
        CfgLine("سیو روی خودش در کل بازی", docSelf.intValue, onValueChange = { docSelf.intValue = it })
    }
}
