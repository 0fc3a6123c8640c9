package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * This adds no layout of its own, and content runs in the caller's column.
 */
@Composable
private fun ColumnScope.SimplePageContent(content: @Composable ColumnScope.() -> Unit) { content() }
