// Stand-in for Android's launch of the app: creates MainActivity, calls onCreate(null) and shows the
// content it set in a phone-sized Compose Desktop window, with LocalContext provided.
package com.norroria.mafiabot.host

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.norroria.mafiabot.MainActivity

fun main() {
    val activity = MainActivity()
    activity.onCreate(null)
    application {
        Window(::exitApplication, rememberWindowState(size = DpSize(420.dp, 860.dp)), title = "Mafiabot") {
            CompositionLocalProvider(LocalContext provides activity) { activity.content?.invoke() }
        }
    }
}
