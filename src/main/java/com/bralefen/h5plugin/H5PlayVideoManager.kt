package com.bralefen.h5plugin

import android.net.Uri
import android.view.Surface
import android.webkit.WebView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.bralefen.h5plugin.bean.PlayVideoData
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.TargetScreenSurface

/**
 * Plays the videos that a room page asks for (H5Listener.onPlayVideo) on the room's two H5 video
 * surfaces, through Media3's ExoPlayer: a new video goes to the surface that is free (the first
 * one first), replacing the older video when both play. release() stops both.
 */
class H5PlayVideoManager(
    private val firstSurface: TargetScreenSurface,
    private val secondSurface: TargetScreenSurface
) {
    private class Slot(val target: TargetScreenSurface) {
        var player: ExoPlayer? = null
        var surface: Surface? = null
        var startedAt = 0L

        fun stop() {
            player?.release()
            player = null
            surface?.release()
            surface = null
        }
    }

    private val slots = listOf(Slot(firstSurface), Slot(secondSurface))

    /** Plays url (a path or URL of the video) for the page shown in webView. */
    fun play(webView: WebView?, url: String?, data: PlayVideoData?) {
        if (url.isNullOrEmpty()) return
        val context = webView?.context ?: return
        val slot = slots.firstOrNull { it.player == null && it.target.isAvailable }
            ?: slots.filter { it.target.isAvailable }.minByOrNull { it.startedAt }
            ?: run {
                LivingLog.e(TAG, "no video surface ready for $url")
                return
            }
        slot.stop()
        val texture = slot.target.surfaceTexture ?: return
        val surface = Surface(texture)
        val player = ExoPlayer.Builder(context).build()
        player.setVideoSurface(surface)
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED && slot.player === player) {
                    slot.stop()
                }
            }
        })
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        player.prepare()
        player.playWhenReady = true
        slot.player = player
        slot.surface = surface
        slot.startedAt = System.nanoTime()
    }

    fun release() {
        slots.forEach { it.stop() }
    }

    private companion object {
        const val TAG = "H5PlayVideoManager"
    }
}
