/*
 * Shows video from a Media3 Player inside a black FrameLayout that holds one full-size
 * TextureView. setPlayer moves the texture binding from the old player to the new one. Detaching
 * from the window calls setPlayer(null), which releases the binding.
 */
package com.bralefen.dynamicavatar.editor

import android.content.Context
import android.graphics.Color
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.Player

internal class CropPreviewTextureContainer(context: Context) : FrameLayout(context) {
    private val textureView: TextureView = TextureView(context).apply {
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }
    private var player: Player? = null

    init {
        setBackgroundColor(Color.BLACK)
        addView(textureView)
    }

    fun setPlayer(newPlayer: Player?) {
        // Passing the same instance again, or null twice, returns early, so the texture is not
        // cleared and bound again.
        if (player === newPlayer) return
        player?.let(::clearVideoTexture)
        player = newPlayer
        newPlayer?.let(::setVideoTexture)
    }

    override fun onDetachedFromWindow() {
        setPlayer(null)
        super.onDetachedFromWindow()
    }

    private fun setVideoTexture(target: Player) {
        // Players that do not offer the video-surface command are left unbound instead of being
        // given the view.
        if (target.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
            target.setVideoTextureView(textureView)
        }
    }

    private fun clearVideoTexture(target: Player) {
        // Clearing uses the same command check as binding, so a player that was never bound is not
        // asked to clear.
        if (target.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
            target.clearVideoTextureView(textureView)
        }
    }
}
