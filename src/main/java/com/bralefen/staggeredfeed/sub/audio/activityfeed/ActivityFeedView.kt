package com.bralefen.staggeredfeed.sub.audio.activityfeed

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bralefen.bean.feed.ActivityInfo
import com.engine.glide.GlideImageLoader

/**
 * An activity entry (ActivityInfo, sub feed type 40) among the cells of a popular-party grid: its
 * picture fills the cell.
 */
class ActivityFeedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun bind(activityInfo: ActivityInfo) {
        GlideImageLoader.getInstance().loadImage(activityInfo.image, this)
    }
}
