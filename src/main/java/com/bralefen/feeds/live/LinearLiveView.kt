package com.bralefen.feeds.live

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeedRowView

/** A live row of the linear feed list: the anchor, the room's title and cover, and the viewers now. */
class LinearLiveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun countOf(feed: BaseFocusFeed): Long = feed.watching

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFocusFeedClick(feed, v, position)
    }
}
