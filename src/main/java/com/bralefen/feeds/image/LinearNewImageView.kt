package com.bralefen.feeds.image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.feeds.LinearFeedRowView

/**
 * An image cell of the two-column focus list: the first picture, the title, the author and the
 * praises. A tap opens the feed's detail.
 */
class LinearNewImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun coverOf(feed: BaseFocusFeed): String? =
        (feed.getRealFeed() as? ImageFeed)?.images?.firstOrNull()?.image ?: feed.image

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedOpen(feed, v)
    }
}
