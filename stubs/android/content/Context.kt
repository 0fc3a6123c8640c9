// Stand-in for Android's android.content.Context and ContentResolver: SharedPreferences kept in
// properties files under the folder of system property mafiabot.prefs.dir (default ~/.mafiabot/prefs),
// content read from file:/http: Uris.
package android.content

import android.net.Uri
import java.io.File
import java.io.InputStream
import java.net.URI
import java.net.URLConnection

open class Context {
    open val contentResolver: ContentResolver = ContentResolver()

    open fun getSharedPreferences(name: String, mode: Int): SharedPreferences {
        val dir = System.getProperty("mafiabot.prefs.dir") ?: (System.getProperty("user.home") + "/.mafiabot/prefs")
        val file = File(dir, "$name.properties").absoluteFile
        return synchronized(opened) { opened.getOrPut(file.path) { FilePreferences(file) } }
    }

    companion object {
        const val MODE_PRIVATE = 0
        private val opened = HashMap<String, SharedPreferences>()
    }
}

open class ContentResolver internal constructor() {
    fun openInputStream(uri: Uri): InputStream? = runCatching { URI(uri.toString()).toURL().openStream() }.getOrNull()

    fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.toString())
        ?: if (uri.toString().endsWith(".webp", true)) "image/webp" else null
}
