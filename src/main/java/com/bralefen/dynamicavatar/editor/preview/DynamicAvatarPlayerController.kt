/*
 * Plays one source video in an ExoPlayer and loops a chosen time range of it. playTimeRange seeks
 * to the range start and plays. While the player is playing, a runnable on the main looper checks
 * the position every 80 ms and seeks back to the start once it reaches the range end. Reaching the
 * end of the media also restarts at the range start. Player errors are reported through
 * onPreviewUnavailable. As a lifecycle observer, it pauses on pause and releases the player on
 * destroy.
 */
package com.bralefen.dynamicavatar.editor.preview

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState

class DynamicAvatarPlayerController(
    context: Context,
    sourceVideoUri: Uri,
    private val onPreviewUnavailable: () -> Unit
) : DefaultLifecycleObserver {
    val player: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Null until the first valid playTimeRange call, so the loop check and restart do nothing
     * before then.
     */
    private var playbackRange: PreviewPlaybackRange? = null

    // Jumps back to the range start once playback reaches the range end.
    private val loopRunnable = object : Runnable {
        override fun run() {
            val range = playbackRange ?: return
            // Uses >= because polling lands past the end: with an end of 5000 ms, a position of
            // 5040 ms jumps back to the start.
            if (player.currentPosition >= range.endMs) {
                player.seekTo(range.startMs)
                player.play()
            }
            // Reposts itself, so checks continue until removeCallbacks stops them.
            mainHandler.postDelayed(this, LOOP_CHECK_INTERVAL_MS)
        }
    }

    init {
        // With repeat off, reaching the media end gives STATE_ENDED, which is turned into a jump
        // to the range start.
        player.repeatMode = Player.REPEAT_MODE_OFF
        player.playWhenReady = false
        player.setMediaItem(MediaItem.fromUri(sourceVideoUri))
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    // Covers a range end at or beyond the media's length, which the polling check
                    // may never reach.
                    restartPlayback()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                onPreviewUnavailable.invoke()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    scheduleLoopCheck()
                } else {
                    // Also stops polling while buffering, since isPlaying is false then.
                    mainHandler.removeCallbacks(loopRunnable)
                }
            }
        })
        player.prepare()
    }

    fun playTimeRange(timeRange: TimeRangeState) {
        // A range that is empty after clamping is ignored, and the current range and playback stay
        // as they were.
        val previewRange = toPreviewPlaybackRange(timeRange) ?: return
        playbackRange = previewRange
        player.seekTo(previewRange.startMs)
        player.play()
        scheduleLoopCheck()
    }

    fun pausePlayback() {
        mainHandler.removeCallbacks(loopRunnable)
        player.pause()
    }

    override fun onPause(owner: LifecycleOwner) {
        pausePlayback()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mainHandler.removeCallbacks(loopRunnable)
        player.release()
    }

    private fun restartPlayback() {
        val range = playbackRange ?: return
        player.seekTo(range.startMs)
        player.play()
        scheduleLoopCheck()
    }

    private fun scheduleLoopCheck() {
        // Removing first keeps at most one pending check, even when this is called by both
        // playTimeRange and onIsPlayingChanged.
        mainHandler.removeCallbacks(loopRunnable)
        mainHandler.postDelayed(loopRunnable, LOOP_CHECK_INTERVAL_MS)
    }

    private companion object {
        const val LOOP_CHECK_INTERVAL_MS = 80L
    }
}
