package com.bralefen.voicesign.view

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.engine.logfile.LogManagerLite

/**
 * Plays one voice (a local path or a URL) at a time. Playback starts once the player is prepared;
 * while it plays the [PlayListerner] hears the position every second. pause, resume and stop with a
 * path act only on that path's audio (resume with another path plays it from the start); without a
 * path they act on the current audio. [isLoop] repeats the audio.
 */
class VoiceSignAudioPlayer @JvmOverloads constructor(private val isLoop: Boolean = false) {

    private var mediaPlayer: MediaPlayer? = null
    private var playListener: PlayListerner? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var currentPath: String = ""
    private var prepared = false
    private var pausePending = false
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            val player = mediaPlayer ?: return
            if (prepared && player.isPlaying) {
                val total = player.duration / 1000
                val position = player.currentPosition / 1000
                playListener?.onProgress(total, position)
                playListener?.onTime(position)
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun setPlayListener(listener: PlayListerner?) {
        playListener = listener
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        completionListener = listener
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
        preparedListener = listener
    }

    private var muted = false

    /** Silences (or restores) the audio, the current one and every later one. */
    fun setMute(mute: Boolean) {
        muted = mute
        val volume = if (mute) 0f else 1f
        try {
            mediaPlayer?.setVolume(volume, volume)
        } catch (e: IllegalStateException) {
            LogManagerLite.getInstance().log("VoiceSignAudioPlayer", "setMute failed: ${e.message}")
        }
    }

    fun isPlaying(): Boolean {
        return try {
            prepared && mediaPlayer?.isPlaying == true
        } catch (e: IllegalStateException) {
            false
        }
    }

    /** Plays [path] from the start; an empty path only stops the current audio. */
    fun play(path: String?) {
        if (TextUtils.isEmpty(path)) {
            stop()
            return
        }
        currentPath = path!!
        try {
            val player = mediaPlayer ?: createPlayer()
            handler.removeCallbacks(ticker)
            prepared = false
            pausePending = false
            player.reset()
            player.setDataSource(path)
            player.isLooping = isLoop
            player.prepareAsync()
        } catch (e: Exception) {
            LogManagerLite.getInstance().log("VoiceSignAudioPlayer", "play failed: ${e.message}")
        }
    }

    @JvmOverloads
    fun pause(path: String? = null) {
        if (!isCurrent(path)) {
            return
        }
        try {
            if (prepared) {
                mediaPlayer?.pause()
            } else {
                pausePending = true
            }
        } catch (e: IllegalStateException) {
            LogManagerLite.getInstance().log("VoiceSignAudioPlayer", "pause failed: ${e.message}")
        }
        handler.removeCallbacks(ticker)
    }

    @JvmOverloads
    fun resume(path: String? = null) {
        if (path != null && path != currentPath) {
            play(path)
            return
        }
        val player = mediaPlayer
        if (player == null || !prepared || pausePending) {
            // Stopped, or never started (also when paused while preparing): the current audio
            // plays again from the start.
            if (currentPath.isNotEmpty()) {
                play(currentPath)
            }
            return
        }
        try {
            player.start()
            handler.removeCallbacks(ticker)
            handler.post(ticker)
        } catch (e: IllegalStateException) {
            LogManagerLite.getInstance().log("VoiceSignAudioPlayer", "resume failed: ${e.message}")
        }
    }

    @JvmOverloads
    fun stop(path: String? = null) {
        if (!isCurrent(path)) {
            return
        }
        handler.removeCallbacks(ticker)
        val player = mediaPlayer ?: return
        try {
            if (prepared) {
                player.stop()
            }
            player.release()
        } catch (e: Exception) {
            LogManagerLite.getInstance().log("VoiceSignAudioPlayer", "stop failed: ${e.message}")
        }
        mediaPlayer = null
        prepared = false
    }

    private fun isCurrent(path: String?): Boolean {
        return path == null || path == currentPath
    }

    private fun createPlayer(): MediaPlayer {
        val player = MediaPlayer()
        if (muted) {
            player.setVolume(0f, 0f)
        }
        player.setOnPreparedListener { mp ->
            prepared = true
            if (pausePending) {
                return@setOnPreparedListener
            }
            try {
                mp.start()
            } catch (e: IllegalStateException) {
                LogManagerLite.getInstance().log("VoiceSignAudioPlayer", "start failed: ${e.message}")
                return@setOnPreparedListener
            }
            playListener?.onPlayStart(mp.duration / 1000)
            preparedListener?.onPrepared(mp)
            handler.removeCallbacks(ticker)
            handler.post(ticker)
        }
        player.setOnCompletionListener { mp ->
            handler.removeCallbacks(ticker)
            completionListener?.onCompletion(mp)
        }
        player.setOnErrorListener { _, what, extra ->
            LogManagerLite.getInstance().log("VoiceSignAudioPlayer", "media player error, what:$what, extra:$extra")
            handler.removeCallbacks(ticker)
            prepared = false
            // false: the completion listener is called too, so the caller leaves its playing state.
            false
        }
        mediaPlayer = player
        return player
    }
}
