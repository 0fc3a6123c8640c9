/*
 * Downloads and decodes an image from a URL on the calling thread, giving null on any network or
 * decode failure.
 */
package com.norroria.mafiabot.ui

import android.graphics.BitmapFactory

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import java.net.URL

internal fun loadRemoteThumb(url: String): ImageBitmap? =
    runCatching {
        // use closes the stream even when decoding throws.
        URL(url).openStream().use { stream ->
            BitmapFactory.decodeStream(stream)?.asImageBitmap()
        }
    }.getOrNull()
