// Stand-in for Compose Android's androidx.compose.ui.res.painterResource(id: Int): the R.drawable id's
// file under res/drawable/ on the classpath, decoded with Skia.
@file:JvmName("AndroidPainterResources")
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.norroria.mafiabot.host.HostResources
import org.jetbrains.skia.Image

@Composable
fun painterResource(id: Int): Painter =
    remember(id) { BitmapPainter(Image.makeFromEncoded(HostResources.bytes(id)).toComposeImageBitmap()) }
