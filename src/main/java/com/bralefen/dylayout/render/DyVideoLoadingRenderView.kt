package com.bralefen.dylayout.render

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bralefen.bean.AuchorBean
import com.engine.glide.GlideImageLoader

/**
 * Shown over a media seat while its stream loads: the seat user's avatar (when the layout knows
 * the user) under a spinning progress.
 */
class DyVideoLoadingRenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val avatarView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val progressView = ProgressBar(context)
    private var shownAvatar: String? = null

    init {
        addView(avatarView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** Shows the user's avatar; null (or a user without one) leaves only the progress. */
    fun setLoadingInfo(user: AuchorBean?) {
        val avatar = user?.avatar
        if (avatar.isNullOrEmpty()) {
            shownAvatar = null
            avatarView.setImageDrawable(null)
            return
        }
        if (avatar == shownAvatar) return
        shownAvatar = avatar
        GlideImageLoader.getInstance().loadImage(avatar, avatarView)
    }
}
