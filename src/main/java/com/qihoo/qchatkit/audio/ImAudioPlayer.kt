/*
 * Plays one audio file at a time through a lazily built MediaPlayer that starts as soon as
 * asynchronous preparation completes. pauseAudio and stopAudio act only when given the path last
 * passed to playAudio; resumeAudio continues that path or starts a different one from the
 * beginning. Listeners set on the public fields are forwarded from the player's own callbacks.
 */
package com.qihoo.qchatkit.audio

import android.media.MediaPlayer
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils

/**
 * 通用播放
 */

class ImAudioPlayer @JvmOverloads constructor(private val isLoop: Boolean = false) {
    private var mCurrentPlayPath = ""
    var onPrepareListener: MediaPlayer.OnPreparedListener? = null
    var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    var onErrorListener: MediaPlayer.OnErrorListener? = null
    /**
     * Kept as a Lazy rather than only a delegate so release can test isInitialized without
     * creating a player.
     */
    private val mediaPlayerLazy: Lazy<MediaPlayer> = lazy {
        MediaPlayer().apply {
            setOnCompletionListener {
                onCompletionListener?.onCompletion(it)
            }
            setOnErrorListener { mp, what, extra ->
                onErrorListener?.onError(mp, what, extra)
                LogManagerLite.getInstance().log("IM-Audio", "media player error, what:$what, extra:$extra")
                // Returning false makes MediaPlayer call the completion listener after an error as
                // well.
                return@setOnErrorListener false
            }
            setOnPreparedListener {
                onPrepareListener?.onPrepared(it)
                // onPrepareListener runs before playback starts; looping is applied right after
                // start.
                try {
                    mMediaPlayer.start()
                    mMediaPlayer.isLooping = isLoop
                } catch (e: Exception) {
                    onErrorListener?.onError(it, -1, -1)
                    ToastUtils.showToast(AppEnvLite.getContext(), "准备播放失败", false)
                    LogManagerLite.getInstance().log("IM-Audio", "media player onPrepared" + e.message)
                }
            }
        }
    }
    private val mMediaPlayer: MediaPlayer by mediaPlayerLazy

    /**
     * 开始播放
     */
    fun playAudio(audioPath: String? = mCurrentPlayPath) {
        if (audioPath != null && audioPath.isNotEmpty()) {
            mCurrentPlayPath = audioPath
            try {
                // reset returns the player to idle, so setDataSource is allowed whatever state the
                // previous file left it in.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(audioPath)
                mMediaPlayer.prepareAsync()
            } catch (e: Exception) {
                ToastUtils.showToast(AppEnvLite.getContext(), "播放失败", false)
                LogManagerLite.getInstance().log("IM-Audio", "playAudio exception: " + e.message)
            }
        } else {
            // A null or empty path resets the player and reports completion at once, so callers
            // end their playing state.
            mMediaPlayer.reset()
            onCompletionListener?.onCompletion(mMediaPlayer)
        }
    }

    fun resumeAudio(path: String = mCurrentPlayPath) {
        if (TextUtils.isEmpty(path)) {
            return
        }
        // A different path restarts from the beginning through playAudio; the same path continues
        // from where it was paused.
        if (path != mCurrentPlayPath) {
            playAudio(path)
        } else {
            try {
                mMediaPlayer.start()
            } catch (e: Exception) {
                LogManagerLite.getInstance().log("IM-Audio", "media player resumeAudio exception: " + e.message)
            }
        }
    }

    fun pauseAudio(path: String = mCurrentPlayPath) {
        if (path != mCurrentPlayPath || TextUtils.isEmpty(path)) {
            return
        }
        mMediaPlayer.pause()
    }

    @JvmOverloads
    fun stopAudio(path: String = mCurrentPlayPath) {
        if (path != mCurrentPlayPath || TextUtils.isEmpty(path)) {
            return
        }
        try {
            mMediaPlayer.stop()
            // reset puts the player back to idle while mCurrentPlayPath stays set, so the default
            // playAudio can load it again.
            mMediaPlayer.reset()
        } catch (e: Exception) {
            LogManagerLite.getInstance().log("IM-Audio", "stopAudio exception: " + e.message)
        }
    }

    /**
     * Frees the player's native resources when its owner is done with it; the player takes no
     * calls after this. A player that was never built has nothing to free.
     */
    fun release() {
        // Checking the Lazy avoids building a player just to release it.
        if (mediaPlayerLazy.isInitialized()) {
            mMediaPlayer.release()
        }
    }
}
