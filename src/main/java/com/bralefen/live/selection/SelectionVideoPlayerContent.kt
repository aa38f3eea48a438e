/*
 * Builds and drives a rounded video card. createPlayerCard stacks a player, a cover image and a
 * centered play icon inside a FrameLayout, and bindPlayerCard later finds them by child index 0, 1
 * and 2, so the addView order must stay in step with those indexes. Binding sets the video source,
 * loads the cover and makes taps toggle playback through onCardClick.
 */
package com.bralefen.live.selection

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.play.BralefenPlayView
import com.bralefen.play.SimplePlayStateListener
import com.bralefen.resources.utils.Resource

/**
 * 视频组件：播放器、封面和中间的播放图标
 */
internal fun createPlayerCard(context: Context): CardView {
    return CardView(context).apply {
        radius = Resource.dpToPxF(8f)
        addView(
            FrameLayout(context),
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        with(getChildAt(0) as FrameLayout) {
            // Index 0, lowest in the stack. It is added without layout params, so FrameLayout
            // gives it match-parent size.
            addView(BralefenPlayView(context).also {
                it.setVideoScaleType(1)
            })

            addView(ImageView(context).also {
                it.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                it.scaleType = ImageView.ScaleType.CENTER_CROP
            })

            // Index 2, fixed at 28dp and drawn on top of the cover.
            addView(ImageView(context).also {
                it.layoutParams = FrameLayout.LayoutParams(Resource.dpToPx(28), Resource.dpToPx(28)).apply {
                    gravity = Gravity.CENTER
                }
                it.scaleType = ImageView.ScaleType.FIT_CENTER
            })
        }
    }
}

internal fun bindPlayerCard(fragment: SelectionVideoFragment, cardView: CardView) {
    // Each safe cast leaves its reference null if the layout differs, and every later call on that
    // reference is then skipped.
    val group = cardView.getChildAt(0) as? FrameLayout
    val player = group?.getChildAt(0) as? BralefenPlayView
    val cover = group?.getChildAt(1) as? ImageView
    val playIcon = group?.getChildAt(2) as? ImageView

    // A missing entity or mp4 falls back to an empty source string.
    player?.setDataSource(fragment.entity?.info?.mp4?:"")
    player?.setPlayStateListener(object : SimplePlayStateListener() {
        // 首帧出现后暂停，作为预览
        override fun onPlayFirstFrame() {
            player?.pause()
        }

        // Setting the source again readies the next play. The cover stays hidden and only the icon
        // returns.
        override fun onPlayCompelete() {
            player?.setDataSource(fragment.entity?.info?.mp4?:"")
            playIcon?.isVisible = true
        }
    })
    cover?.let {
        GlideImageLoader.getInstance().loadImage(fragment.entity?.info?.cover, it)
    }
    playIcon?.setImageResource(R.drawable.icon_video_play)

    group?.setOnClickListener {
        onCardClick(player, playIcon, cover, it)
    }
}

private fun onCardClick(
    player: BralefenPlayView?,
    playIcon: ImageView?,
    cover: ImageView?,
    it: View
) {
    // For example, a first tap plays and hides both cover and icon, and a second tap pauses and
    // shows the icon again. A null player takes the else branch.
    if (player?.isPlaying() == true) {
        player.pause()
        playIcon?.isVisible = true
    } else {
        player?.play()
        cover?.isVisible = false
        playIcon?.isVisible = false
    }
}
