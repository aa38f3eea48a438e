package com.bralefen.feeds.watchhistory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.LinearFeedRowView

/**
 * A cell of the watched and liked dynamics grids (image and video dynamics): the cover (an image
 * dynamic's first picture) and the praises. A tap reports the dynamic to the feed listener.
 */
class MyLikeDynamicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    fun setFeedListener(listener: LinearFeedListener?) {
        setListener(listener)
    }

    override fun coverOf(feed: BaseFocusFeed): String? =
        (feed.getRealFeed() as? ImageFeed)?.images?.firstOrNull()?.image ?: feed.image

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedClick(feed, v)
    }
}
