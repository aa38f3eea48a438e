package com.bralefen.feeds

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed

/**
 * A row view of the linear feed lists that binds a focus feed itself: the adapters hand it the
 * feed with the row's remembered fold state, and read the state back (getFeedState) before the row
 * is recycled.
 */
interface FocusFeedUpdateInterface {

    /** The feed bound last, or null before any bind. */
    fun getFeed(): BaseFeed?

    fun bindFeed(focusFeed: BaseFocusFeed, linearFeedState: LinearFeedState?, showConfig: LinearShowConfig?, positionInAdapter: Int)

    fun getFeedState(): LinearFeedState
}
