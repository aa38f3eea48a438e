package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import com.bralefen.R
import com.bralefen.views.CircleImageView
import com.engine.glide.GlideImageLoader

/**
 * Written for the build (the first commit lacks it; from the seat's video render views): what a video
 * seat shows while its stream loads, the seat user's avatar in the middle of a dark cover.
 */
class ProomSeatVideoLoadingView(context: Context) : FrameLayout(context) {
    private val avatarView = CircleImageView(context)

    init {
        setBackgroundColor(Color.parseColor("#CC000000"))
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(avatarView, LayoutParams(size, size, Gravity.CENTER))
        avatarView.setImageResource(R.drawable.w2)
    }

    fun setAvatar(url: String?) {
        GlideImageLoader.getInstance().loadImage(url, avatarView, R.drawable.w2)
    }
}
