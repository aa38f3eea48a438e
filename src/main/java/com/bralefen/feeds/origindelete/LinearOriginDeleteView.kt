package com.bralefen.feeds.origindelete

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.LinearFeedRowView

/**
 * The row of a forward whose origin was deleted, and of a replay still being prepared: the author
 * and the feed's own title, with no cover.
 */
class LinearOriginDeleteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun coverOf(feed: BaseFocusFeed): String? = null

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedClick(feed, v)
    }
}
