// Stand-in for AndroidX's androidx.activity.compose.BackHandler: hands on to Compose's
// androidx.compose.ui.backhandler.BackHandler (Escape in the desktop window is system back).
@file:JvmName("BackHandlerKt")
@file:Suppress("DEPRECATION")
@file:OptIn(ExperimentalComposeUiApi::class)
package androidx.activity.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) =
    androidx.compose.ui.backhandler.BackHandler(enabled, onBack)
