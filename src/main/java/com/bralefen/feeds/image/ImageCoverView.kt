package com.bralefen.feeds.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.Image
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.utils.DisplayUtils

/**
 * The pictures of a feed card in a row, side by side at equal widths: a vote's vote_images, or an
 * image feed's images (a forwarded feed shows its origin's pictures). The vote card
 * (feeds/vote/VoteCoverView) shows it above the options and hands it its own listener.
 */
class ImageCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /** The events of the picture row; no caller shows one yet, so it declares none. */
    interface Listener

    private var listener: Listener? = null

    private val imageHeight = DisplayUtils.dip2px(110f)

    private val imageSpacing = DisplayUtils.dip2px(4f)

    init {
        orientation = HORIZONTAL
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setFeed(feed: BaseFocusFeed) {
        val images: List<Image> = when (val real = feed.realFeed) {
            is VoteFeed -> real.vote_images
            is ImageFeed -> real.images ?: emptyList()
            else -> emptyList()
        }
        removeAllViews()
        for ((index, image) in images.withIndex()) {
            val view = ImageView(context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            val params = LayoutParams(0, imageHeight, 1f)
            if (index > 0) {
                params.leftMargin = imageSpacing
            }
            addView(view, params)
            GlideImageLoader.getInstance().loadImage(image.image, view, GlideImageLoader.ImageFitType.CenterCrop)
        }
    }
}
