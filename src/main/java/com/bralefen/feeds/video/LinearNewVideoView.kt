package com.bralefen.feeds.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeedRowView

/**
 * A video cell of the two-column focus list: the cover, the title, the author and the plays. A tap
 * starts the video from its beginning.
 */
class LinearNewVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun countOf(feed: BaseFocusFeed): Long = feed.watches

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onVideoClick(feed, v, 0)
    }
}
