package com.norroria.mafiabot.ui

import androidx.compose.runtime.Composable

// The about text the server keeps; it may arrive after the page opens.
@Composable
internal fun AboutScreen(text: String, onBack: () -> Unit) {
    SimplePage("درباره ما", onBack) { RtlColumn { PlayerLine(text.ifBlank { "در حال دریافت..." }, size = 16) } }
}
