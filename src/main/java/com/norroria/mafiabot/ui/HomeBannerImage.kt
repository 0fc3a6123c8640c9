/*
 * Downloads the banner config's image and turns it into a Compose bitmap.
 */
package com.norroria.mafiabot.ui

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.norroria.mafiabot.data.HomeBannerConfig
import java.net.URL

suspend fun homeBannerImage(config: HomeBannerConfig?): ImageBitmap? =
    runCatching {
        // A null config, bad URL, read failure or undecodable bytes all give null instead of an
        // exception.
        URL(config!!.imageUrl).openStream().use { stream ->
            BitmapFactory.decodeStream(stream)?.asImageBitmap()
        }
    }.getOrNull()
