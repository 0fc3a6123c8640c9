/*
 * Downloads an image from a URL and decodes it into a Compose ImageBitmap.
 */
package com.norroria.mafiabot.ui

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.net.URL

internal suspend fun loadHomeRemoteAdImage(imageUrl: String): ImageBitmap? {
    // Returns null if opening the stream or decoding fails, or if BitmapFactory returns null.
    return runCatching {
        URL(imageUrl).openStream().use { stream ->
            BitmapFactory.decodeStream(stream)?.asImageBitmap()
        }
    }.getOrNull()
}
