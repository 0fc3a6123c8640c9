// Stand-in for Android's android.graphics.Bitmap and BitmapFactory: images decoded with Skia.
package android.graphics

import java.io.InputStream
import org.jetbrains.skia.Image

class Bitmap internal constructor(internal val image: Image) {
    val width: Int get() = image.width
    val height: Int get() = image.height
}

object BitmapFactory {
    @JvmStatic
    fun decodeStream(stream: InputStream?): Bitmap? =
        stream?.let { s -> runCatching { Bitmap(Image.makeFromEncoded(s.readBytes())) }.getOrNull() }

    /**
     * Offsets outside data give null here, unlike Android, which throws
     * ArrayIndexOutOfBoundsException.
     */
    @JvmStatic
    fun decodeByteArray(data: ByteArray, offset: Int, length: Int): Bitmap? =
        runCatching { Bitmap(Image.makeFromEncoded(data.copyOfRange(offset, offset + length))) }.getOrNull()
}
