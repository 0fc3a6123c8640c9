// Stand-in for AndroidX's androidx.activity.result.contract.ActivityResultContract(s): GetContent opens
// an AWT file dialog (or, when system property mafiabot.pick.file is set, picks that file at once).
package androidx.activity.result.contract

import android.net.Uri
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

abstract class ActivityResultContract<I, O> {
    internal abstract fun runOnHost(input: I): O
}

class ActivityResultContracts private constructor() {
    // Input: a MIME type such as "image/png" or "image/" + "*"; output: the picked file's Uri, or null when cancelled.
    open class GetContent : ActivityResultContract<String, Uri?>() {
        override fun runOnHost(input: String): Uri? {
            System.getProperty("mafiabot.pick.file")?.let { return Uri.fromFile(File(it)) }
            return runCatching {
                val dialog = FileDialog(null as Frame?, input, FileDialog.LOAD)
                if (input.startsWith("image/")) dialog.setFilenameFilter { _, n ->
                    n.substringAfterLast('.').lowercase() in setOf("png", "jpg", "jpeg", "gif", "webp", "bmp")
                }
                dialog.isVisible = true
                dialog.file?.let { Uri.fromFile(File(dialog.directory, it)) }
            }.getOrNull()
        }
    }
}
