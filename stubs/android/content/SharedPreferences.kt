// Stand-in for Android's android.content.SharedPreferences and its Editor; FilePreferences keeps one
// name's values in a properties file (written on apply/commit).
package android.content

import java.io.File
import java.util.Properties

interface SharedPreferences {
    fun getString(key: String, defValue: String?): String?
    fun getInt(key: String, defValue: Int): Int
    fun getLong(key: String, defValue: Long): Long
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun edit(): Editor

    interface Editor {
        fun putString(key: String, value: String?): Editor
        fun putInt(key: String, value: Int): Editor
        fun putLong(key: String, value: Long): Editor
        fun putBoolean(key: String, value: Boolean): Editor
        fun remove(key: String): Editor
        fun commit(): Boolean
        fun apply()
    }
}

internal class FilePreferences(private val file: File) : SharedPreferences {
    private val props = Properties().apply { if (file.isFile) file.inputStream().use { load(it) } }

    private fun get(key: String): String? = synchronized(props) { props.getProperty(key) }
    override fun getString(key: String, defValue: String?) = get(key) ?: defValue
    /**
     * A stored value of another type gives defValue here, unlike Android, which throws
     * ClassCastException.
     */
    override fun getInt(key: String, defValue: Int) = get(key)?.toIntOrNull() ?: defValue
    override fun getLong(key: String, defValue: Long) = get(key)?.toLongOrNull() ?: defValue
    override fun getBoolean(key: String, defValue: Boolean) = get(key)?.toBooleanStrictOrNull() ?: defValue

    override fun edit(): SharedPreferences.Editor = object : SharedPreferences.Editor {
        val changes = LinkedHashMap<String, String?>()
        override fun putString(key: String, value: String?) = apply { changes[key] = value }
        override fun putInt(key: String, value: Int) = apply { changes[key] = value.toString() }
        override fun putLong(key: String, value: Long) = apply { changes[key] = value.toString() }
        override fun putBoolean(key: String, value: Boolean) = apply { changes[key] = value.toString() }
        override fun remove(key: String) = apply { changes[key] = null }
        // Writes the file at once through commit, unlike Android's apply, which writes to disk in
        // the background.
        override fun apply() { commit() }
        override fun commit(): Boolean = synchronized(props) {
            changes.forEach { (k, v) -> if (v == null) props.remove(k) else props.setProperty(k, v) }
            runCatching { file.parentFile.mkdirs(); file.outputStream().use { props.store(it, null) } }.isSuccess
        }
    }
}
