package com.bralefen.bar.widget

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.bralefen.utils.LivingLog

/**
 * Plays one bar sound (a file path or a URL) with a MediaPlayer: the background music loops, the
 * drunk voices play once. [prepare] loads a source without playing it, [start] plays what was
 * prepared (as soon as it is ready), [play] does both; a new source replaces the old one.
 */
class BarVoicePlayer(private val looping: Boolean) {

    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var errorListener: MediaPlayer.OnErrorListener? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null

    private var player: MediaPlayer? = null
    private var source: String? = null
    private var prepared = false
    private var startWhenPrepared = false

    /** Loads [path] without playing it; the same path that is already loaded is kept. */
    fun prepare(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        if (path == source && player != null) {
            return
        }
        releasePlayer()
        source = path
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        try {
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            mediaPlayer.isLooping = looping
            mediaPlayer.setOnPreparedListener { mp ->
                prepared = true
                preparedListener?.onPrepared(mp)
                if (startWhenPrepared) {
                    startWhenPrepared = false
                    mp.start()
                }
            }
            mediaPlayer.setOnErrorListener { mp, what, extra ->
                LivingLog.e(TAG, "error $what/$extra for $source")
                releasePlayer()
                errorListener?.onError(mp, what, extra) ?: false
            }
            mediaPlayer.setOnCompletionListener { mp -> completionListener?.onCompletion(mp) }
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            LivingLog.e(TAG, "cannot load $path: $e")
            releasePlayer()
        }
    }

    fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
        preparedListener = listener
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener?) {
        errorListener = listener
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) {
        completionListener = listener
    }

    /** Plays the prepared source, or starts it once it is ready. */
    fun start() {
        val mediaPlayer = player ?: return
        currentPlayer = this
        if (prepared) {
            if (!mediaPlayer.isPlaying) {
                mediaPlayer.start()
            }
        } else {
            startWhenPrepared = true
        }
    }

    /** Loads [path] (unless it is already loaded) and plays it from where it stands. */
    fun play(path: String?) {
        prepare(path)
        start()
    }

    fun pause() {
        startWhenPrepared = false
        val mediaPlayer = player ?: return
        if (prepared && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    /** Stops playing and rewinds, keeping the source loaded for the next [start]. */
    fun stop() {
        startWhenPrepared = false
        val mediaPlayer = player ?: return
        if (prepared) {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            mediaPlayer.seekTo(0)
        }
    }

    fun isPlaying(): Boolean = prepared && player?.isPlaying == true

    /** Frees the MediaPlayer; the next [prepare] or [play] makes a new one. */
    fun release() {
        releasePlayer()
    }

    private fun releasePlayer() {
        player?.let {
            try {
                it.release()
            } catch (e: Exception) {
                LivingLog.e(TAG, "release: $e")
            }
        }
        player = null
        source = null
        prepared = false
        startWhenPrepared = false
    }

    companion object {
        private const val TAG = "BarVoicePlayer"

        /** The player that was last started; the bar's user pages pause or stop it before their own voice. */
        private var currentPlayer: BarVoicePlayer? = null

        @JvmStatic
        fun current(): BarVoicePlayer? = currentPlayer

        fun create(
            looping: Boolean,
            onPrepared: MediaPlayer.OnPreparedListener?,
            onError: MediaPlayer.OnErrorListener?,
            onCompletion: MediaPlayer.OnCompletionListener?
        ): BarVoicePlayer = BarVoicePlayer(looping).apply {
            preparedListener = onPrepared
            errorListener = onError
            completionListener = onCompletion
        }
    }
}
