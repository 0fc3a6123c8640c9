// Stand-in for Compose Android's androidx.compose.ui.text.font.Font(resId: Int, ...): the R.font id's
// file under res/font/ on the classpath, loaded by Compose Desktop's resource font.
@file:JvmName("AndroidResourceFont")
package androidx.compose.ui.text.font

import com.norroria.mafiabot.host.HostResources

fun Font(resId: Int, weight: FontWeight = FontWeight.Normal, style: FontStyle = FontStyle.Normal): Font =
    androidx.compose.ui.text.platform.Font(HostResources.path(resId), weight, style)
