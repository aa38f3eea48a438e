package com.bralefen.main.explore.activity

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.TagBannerItem
import com.bralefen.bean.TagsBannerFeed
import com.bralefen.utils.DisplayUtils

/** A row of tag banners in the feed lists: each tag's image and name. */
class TagsBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }

    fun bindFeed(feed: TagsBannerFeed) {
        removeAllViews()
        val size = DisplayUtils.dip2px(48f)
        feed.tags?.forEach { item ->
            val cell = LinearLayout(context).apply { orientation = VERTICAL }
            val image = ImageView(context)
            cell.addView(image, LayoutParams(size, size))
            GlideImageLoader.getInstance().loadImage(item.image, image)
            cell.addView(TextView(context).apply { text = item.name ?: "" })
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    interface Listener {
        fun onTagBannerClick(position: Int, tagBannerItem: TagBannerItem)
    }
}
