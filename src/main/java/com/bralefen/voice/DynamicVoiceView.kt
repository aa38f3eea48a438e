package com.bralefen.voice

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.feed.VoiceInfo

/**
 * A view that plays one voice clip (a VoiceInfo's url) and shows its length in seconds. The
 * subclass gives its layout (getLayoutId), whose dynamic_voice_duration text shows the length, and
 * hears of each start and stop through onPlayStart and onPlayStop. Playing again, the end of the
 * clip, an error and stopPlay all stop it.
 */
abstract class DynamicVoiceView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
    RelativeLayout(context, attrs, defStyleAttr) {

    private var player: MediaPlayer? = null
    private var duration = 0L
    private val durationView: TextView?

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        durationView = findViewById(R.id.dynamic_voice_duration)
    }

    abstract fun getLayoutId(): Int

    fun isPlaying(): Boolean = player != null

    fun play(info: VoiceInfo) {
        stopPlay()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
        )
        mediaPlayer.setOnPreparedListener { it.start() }
        mediaPlayer.setOnCompletionListener { stopPlay() }
        mediaPlayer.setOnErrorListener { _, _, _ ->
            stopPlay()
            true
        }
        onPlayStart()
        try {
            mediaPlayer.setDataSource(info.url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            stopPlay()
        }
    }

    fun stopPlay() {
        val mediaPlayer = player ?: return
        player = null
        mediaPlayer.release()
        onPlayStop()
    }

    open fun onPlayStart() {
    }

    open fun onPlayStop() {
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun showDuration(duration: Long) {
        durationView?.text = "${duration}s"
    }
}
