/*
 * A white vote feed card that inflates a header, a vote cover and a footer and holds the bound
 * feed. bindFeed stores the feed and hands it to all three children, while bindVote refreshes only
 * the vote options. getFeedState rebuilds the two header flags that bindFeed passes to the header,
 * and setListener gives one combined listener to every child.
 */
package com.bralefen.main.feed.linear

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.feeds.FocusFeedUpdateInterface
import com.bralefen.feeds.LinearFeedState
import com.bralefen.feeds.LinearShowConfig
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.main.feed.linear.component.cover.VoteCoverView
import com.bralefen.main.feed.linear.component.footer.LinearFooterView

/**
 * 线性feed流 vote feed control 控件
 */
class LinearVoteView(context: Context?) : RelativeLayout(context), FocusFeedUpdateInterface {
    var mVoteCoverView: VoteCoverView? = null
    var mHeaderView: LinearHeaderView? = null
    var mFooterView: LinearFooterView? = null

    var mListener: Listener? = null
    var focusFeed: BaseFocusFeed? = null

    init {
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(context).inflate(R.layout.linear_feed_vote_view, this)
        mVoteCoverView = findViewById(R.id.cover_view)
        mHeaderView = findViewById(R.id.header_view)
        mFooterView = findViewById(R.id.footer_view)
    }

    /**
     * A null state binds the header with both flags false.
     */
    override fun bindFeed(feed: BaseFocusFeed, state: LinearFeedState?, config: LinearShowConfig?, index: Int) {
        focusFeed = feed
        val forwardFeed = feed is ForwardFeed
        mHeaderView?.bindHeader(feed, state?.primaryState ?: false, state?.secondaryState ?: false, config)
        // The cover index comes from the feed type: a ForwardFeed is bound with index 1, any other
        // feed with 0.
        bindCover(feed, if (forwardFeed) 1 else 0)
        mFooterView?.bindFeedWithConfig(feed, index, config)
    }

    override fun getFeedState(): LinearFeedState {
        var state = LinearFeedState(mHeaderView?.getPrimaryFlag() ?: false, mHeaderView?.getSecondaryFlag() ?: false)
        return state
    }

    /**
     * Does nothing when the feed or its realFeed is null, so the cover keeps whatever it showed
     * before.
     */
    fun bindCover(feed: BaseFocusFeed?, index: Int) {
        if (feed == null || feed?.realFeed == null) {
            return
        }
        mVoteCoverView?.bind(feed, index)
    }

    /**
     * Updates only the options on the cover; header and footer are left unchanged.
     */
    fun bindVote(voteFeed: VoteFeed) {
        mVoteCoverView?.bindOptions(voteFeed)
    }

    /**
     * One listener object serves all three children, which is why Listener extends each child's
     * listener interface.
     */
    fun setListener(listener: Listener) {
        this.mListener = listener
        mHeaderView?.setListener(listener)
        mVoteCoverView?.setListener(listener)
        mFooterView?.setListener(listener)
    }

    override fun getFeed(): BaseFeed? {
        return focusFeed
    }

    interface Listener : VoteCoverView.Listener, LinearFooterView.Listener, LinearHeaderView.Listener {
    }
}
