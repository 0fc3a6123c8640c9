// Stand-in for Android's android.util.Base64 (DEFAULT and NO_WRAP) on java.util.Base64.
package android.util

/**
 * Unlike Android, decode ignores flags, and the MIME decoder skips any non-Base64 character where
 * Android's decoder throws.
 */
object Base64 {
    const val DEFAULT = 0
    const val NO_WRAP = 2

    @JvmStatic
    fun encodeToString(input: ByteArray, flags: Int): String =
        if (flags and NO_WRAP != 0) java.util.Base64.getEncoder().encodeToString(input)
        else java.util.Base64.getMimeEncoder(76, "\n".toByteArray()).encodeToString(input) + "\n"

    @JvmStatic
    fun decode(str: String, flags: Int): ByteArray = java.util.Base64.getMimeDecoder().decode(str)
}
