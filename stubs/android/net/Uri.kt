// Stand-in for Android's android.net.Uri: a URI string (file: for picked files).
package android.net

import java.io.File
import java.net.URI

class Uri private constructor(private val uri: String) {
    val scheme: String? get() = uri.substringBefore(':', "").ifEmpty { null }
    /**
     * Strings java.net.URI rejects give null here; Android's Uri parses without validating.
     */
    val path: String? get() = runCatching { URI(uri).path }.getOrNull()
    val lastPathSegment: String? get() = path?.trimEnd('/')?.substringAfterLast('/')?.ifEmpty { null }

    override fun toString() = uri
    override fun equals(other: Any?) = other is Uri && other.uri == uri
    override fun hashCode() = uri.hashCode()

    companion object {
        @JvmStatic fun parse(uriString: String) = Uri(uriString)
        @JvmStatic fun fromFile(file: File) = Uri(file.absoluteFile.toURI().toString())
    }
}
