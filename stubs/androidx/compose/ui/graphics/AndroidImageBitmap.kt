// Stand-in for Compose Android's androidx.compose.ui.graphics.asImageBitmap() on android.graphics.Bitmap
// (hands on to Skia's toComposeImageBitmap).
@file:JvmName("AndroidImageBitmap")
package androidx.compose.ui.graphics

import android.graphics.Bitmap

fun Bitmap.asImageBitmap(): ImageBitmap = image.toComposeImageBitmap()
