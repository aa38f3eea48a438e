package com.bralefen.feeds.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeedRowView

/** A video row of the linear feed list: the author, the title, the cover and the plays. */
class LinearVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    init {
        coverView.setOnClickListener { v -> feed?.let { feedListener?.onVideoClick(it, v, 0) } }
    }

    override fun countOf(feed: BaseFocusFeed): Long = feed.watches

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedClick(feed, v)
    }
}
