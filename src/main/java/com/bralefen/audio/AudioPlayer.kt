/*
 * Wraps one lazily created MediaPlayer that plays one path at a time and forwards start,
 * completion and error events to a PlayListerner. play resets the player and prepares it
 * asynchronously, and playback begins in the prepared callback. pause and stop act only on the
 * path last passed to play, while resume with another path starts that path. stop releases the
 * player, so the next play builds a new one.
 */
package com.bralefen.audio

import android.media.MediaPlayer
import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils
import kotlin.jvm.JvmOverloads

class AudioPlayer(private val isLoop: Boolean = false) {

    private var mediaPlayer: MediaPlayer? = null
    private var listener: PlayListerner? = null
    private var prepared = false
    /**
     *
     * 当前音频的 path
     */
    private var currentPath: String = ""

    fun initPlayer() {
        // The player is created and its listeners wired only when none exists; after stop sets
        // mediaPlayer to null, the next call builds and wires a fresh one.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnCompletionListener {
                listener?.onPlayComplete()
            }
            mediaPlayer?.setOnErrorListener { _, what, extra ->
                listener?.onPlayError(what, extra)
                LogManagerLite.getInstance().log("AudioRecorder", "media player error, what:$what, extra:$extra")
                // Returning false tells MediaPlayer the error was not handled, so it then calls
                // the completion listener and onPlayComplete follows onPlayError.
                return@setOnErrorListener false
            }
            mediaPlayer?.setOnPreparedListener {
                listener?.onPlayStart()
                try {
                    mediaPlayer?.start()
                    mediaPlayer?.isLooping = isLoop
                    prepared = true
                } catch (e: Exception) {
                    listener?.onPlayError(-1, -1)
                    ToastUtils.showToast(AppEnvLite.getContext(), "准备播放失败", false)
                    LogManagerLite.getInstance().log("AudioRecorder", "media player onPrepared" + e.message)
                }

            }
        }

    }


    fun play(audioPath: String?) {
        if (audioPath != null && audioPath.isNotEmpty()) {
            currentPath = audioPath
            try {
                initPlayer()
                // reset returns the player to the idle state, because setDataSource throws on a
                // player that is already prepared or has played.
                mediaPlayer?.reset()
                mediaPlayer?.setDataSource(audioPath)
                mediaPlayer?.prepareAsync()
            } catch (e: Exception) {
                ToastUtils.showToast(AppEnvLite.getContext(), "播放失败", false)
                LogManagerLite.getInstance().log("AudioRecorder", "playAudio exception: ${e.message}")
            }
        } else {
            // A null or empty path resets the player and reports completion to the listener,
            // leaving currentPath unchanged.
            mediaPlayer?.reset()
            listener?.onPlayComplete()
        }
    }

    @JvmOverloads
    fun resume(path: String) {
        if (TextUtils.isEmpty(path)){
            return
        }
        // A path other than the current one is started from the beginning through play instead of
        // being resumed.
        if (path != currentPath){
            play(path)
            return
        }
        try{
            mediaPlayer?.start()
        }catch (e:Exception){
            LogManagerLite.getInstance().log("AudioRecorder", "media player resumeAudio exception: ${e.message}")
        }

    }

    @JvmOverloads
    fun pause(path: String) {
        if (path == currentPath && !TextUtils.isEmpty(path)){
            mediaPlayer?.pause()
        }

    }

    @JvmOverloads
    fun stop(path: String?) {
        if (path == currentPath && !TextUtils.isEmpty(path)){
            try {
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
                prepared = false
            } catch (e: Exception) {
                LogManagerLite.getInstance().log("AudioRecorder", "stopAudio exception: ${e.message}")
            }

        }
    }

    fun setListener(listener: PlayListerner?) {
        this.listener = listener
    }

}
