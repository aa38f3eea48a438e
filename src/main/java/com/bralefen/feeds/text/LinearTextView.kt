package com.bralefen.feeds.text

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.TextFeed
import com.bralefen.feeds.LinearFeedRowView

/** A text row of the linear feed list: the author, the text and the praises. */
class LinearTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun titleOf(feed: BaseFocusFeed): String? = (feed.getRealFeed() as? TextFeed)?.text ?: feed.title

    override fun coverOf(feed: BaseFocusFeed): String? = null

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onContentClick(feed, v)
    }
}
