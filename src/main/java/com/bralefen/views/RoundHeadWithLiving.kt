package com.bralefen.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.utils.DisplayUtils
import com.engine.glide.GlideImageLoader

/**
 * A round avatar of a seat, with a "live" mark under it while its user is on the air; no avatar
 * shows the empty seat (a grey circle).
 */
class RoundHeadWithLiving @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val avatarView = ImageView(context)
    private val livingView = TextView(context)

    init {
        avatarView.scaleType = ImageView.ScaleType.CENTER_CROP
        avatarView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#CFD8DC"))
        }
        addView(avatarView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        livingView.text = "直播中"
        livingView.textSize = 8f
        livingView.setTextColor(Color.WHITE)
        livingView.setBackgroundColor(Color.parseColor("#FF4081"))
        livingView.visibility = GONE
        addView(livingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    fun bind(avatar: String?, isLiving: Boolean = false) {
        if (avatar.isNullOrEmpty()) {
            avatarView.setImageDrawable(null)
        } else {
            GlideImageLoader.getInstance().loadImage(avatar, avatarView)
        }
        livingView.visibility = if (isLiving) VISIBLE else GONE
    }

    /** The avatar's size in dp. */
    fun setHeadSize(sizeDp: Float) {
        val size = DisplayUtils.dip2px(sizeDp)
        avatarView.layoutParams = LayoutParams(size, size, Gravity.CENTER)
    }
}
