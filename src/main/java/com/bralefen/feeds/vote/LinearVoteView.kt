// Written for the build: the first commit lacks it. A vote row of the linear feed lists: the author,
// the question and the number of votes cast; a tap opens the feed. updateVote shows a new count.
package com.bralefen.feeds.vote

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.feeds.LinearFeedRowView

class LinearVoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun countOf(feed: BaseFocusFeed): Long =
        (feed.getRealFeed() as? VoteFeed)?.options?.sumOf { it.num.toLong() } ?: 0L

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedClick(feed, v)
    }

    /** The vote was cast or counted again: the row shows the feed's new numbers. */
    fun updateVote(vote: VoteFeed) {
        bindFeed(vote, getFeedState(), null, position)
    }
}
