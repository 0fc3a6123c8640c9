// Stand-in for Android's Resources lookup: an R id is found by reflection in com.norroria.mafiabot.R's
// nested classes (drawable, font, raw, ...) and loaded as res/<type>/<name>.<ext> from the classpath.
package com.norroria.mafiabot.host

import java.io.InputStream
import java.lang.reflect.Modifier

internal object HostResources {
    private val paths = HashMap<Int, String>()
    private val loader get() = HostResources::class.java.classLoader

    fun path(id: Int): String = synchronized(paths) { paths.getOrPut(id) { find(id) } }

    fun open(id: Int): InputStream = loader.getResourceAsStream(path(id))!!

    fun bytes(id: Int): ByteArray = open(id).use { it.readBytes() }

    private fun find(id: Int): String {
        for (type in Class.forName("com.norroria.mafiabot.R").declaredClasses) for (f in type.declaredFields) {
            if (!Modifier.isStatic(f.modifiers) || f.type != Int::class.javaPrimitiveType || f.getInt(null) != id) continue
            for (ext in listOf("png", "jpg", "webp", "ttf", "otf", "wav")) {
                val p = "res/${type.simpleName}/${f.name}.$ext"
                if (loader.getResource(p) != null) return p
            }
        }
        error("Resource ID #0x${id.toString(16)} not found")
    }
}
