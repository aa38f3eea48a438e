package com.bralefen.feeds.image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.feeds.LinearFeedRowView

/**
 * An image row of the linear feed list: the author, the title, the first picture and the praises.
 * A forwarded image feed shows its origin's picture.
 */
class LinearImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    init {
        coverView.setOnClickListener { v -> feedListener?.onCoverClick(feed, v, position) }
    }

    override fun coverOf(feed: BaseFocusFeed): String? =
        (feed.getRealFeed() as? ImageFeed)?.images?.firstOrNull()?.image ?: feed.image

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedClick(feed, v)
    }
}
