// Stand-in for Android's android.media.MediaPlayer: plays res/raw/<name>.wav with javax.sound; without
// an audio device it stays silent and completes at once.
package android.media

import android.content.Context
import com.norroria.mafiabot.host.HostResources
import java.awt.EventQueue
import java.io.BufferedInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.LineEvent

class MediaPlayer private constructor(private val clip: Clip?) {
    fun interface OnCompletionListener { fun onCompletion(mp: MediaPlayer) }

    private var listener: OnCompletionListener? = null

    init {
        clip?.addLineListener { if (it.type == LineEvent.Type.STOP) done() }
    }

    private fun done() = EventQueue.invokeLater { listener?.onCompletion(this) }

    fun setOnCompletionListener(listener: OnCompletionListener?) { this.listener = listener }

    fun start() {
        if (runCatching { clip!!.framePosition = 0; clip.start() }.isFailure) done()
    }

    fun release() { runCatching { clip?.close() } }

    companion object {
        /**
         * When the sound cannot be opened, this stub still returns a player that completes at
         * once, unlike Android's create, which returns null.
         */
        @JvmStatic
        fun create(context: Context, resid: Int): MediaPlayer = MediaPlayer(runCatching {
            AudioSystem.getClip().apply { open(AudioSystem.getAudioInputStream(BufferedInputStream(HostResources.open(resid)))) }
        }.getOrNull())
    }
}
