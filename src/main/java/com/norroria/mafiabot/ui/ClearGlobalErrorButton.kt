/*
 * Renders a text button whose click sets the shared error state to null, clearing whatever message
 * it held.
 */
package com.norroria.mafiabot.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ClearGlobalErrorButton(globalError: MutableState<String?>) {
    TextButton(onClick = { globalError.value = null }) {
        Text("")
    }
}
