package com.bralefen.feeds.replay

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeedRowView

/** A replay row of the linear feed list: the anchor, the replay's title and cover, and its plays. */
class LinearReplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun countOf(feed: BaseFocusFeed): Long = feed.watches

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedClick(feed, v)
    }
}
