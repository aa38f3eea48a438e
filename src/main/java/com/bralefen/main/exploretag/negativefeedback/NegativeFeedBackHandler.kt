/*
 * Runs a not-like request for a feed position. It records the focus feed and asks the adapter
 * helper whether the request can be posted now. If not, it may defer the request by storing a
 * pending position and loading more data. After that load, pickNegativeFeed or postPendingNotLike
 * finish the deferred request, and resetPendingPosition clears it.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.FeedBeanHelper
import okhttp3.Response

class NegativeFeedBackHandler(
        private val adapterHelper: NegativeFeedBackAdapterHelper,
        private val loadHelper: LoadHelper,
        private val postNotLikeUseCase: PostNotLikeUseCase
) {
    /**
     * -1 means no deferred request; hasPendingPosition tests exactly this value.
     */
    private var pendingPosition: Int = -1

    /**
     * addFocusFeed appends each non-null feed it looks up here, duplicates included.
     */
    val focusFeeds: ArrayList<BaseFocusFeed> = ArrayList()

    fun addFocusFeed(position: Int, onResult: (Either<Failure, Response>) -> Unit): BaseFocusFeed? {
        val feed = adapterHelper.getFocusFeed(position)
        if (feed != null) {
            focusFeeds.add(feed)
            if (shouldPostNotLike(position)) {
                postNotLike(feed, onResult)
            }
        }
        return feed
    }

    /**
     * With a related index, the adapter's applyFeedbackAt decides. With none but more data
     * available, the request is deferred and false is returned. Otherwise isNegativeAllowed
     * decides.
     */
    private fun shouldPostNotLike(position: Int): Boolean {
        val relatedIndex = adapterHelper.findRelatedIndex(position)
        return if (relatedIndex != -1) {
            adapterHelper.applyFeedbackAt(position, relatedIndex, true)
        } else if (loadHelper.canLoadMore()) {
            // Remember the position and finish once more feeds are loaded
            pendingPosition = position
            loadHelper.loadMore()
            false
        } else {
            adapterHelper.isNegativeAllowed(position)
        }
    }

    private fun postNotLike(feed: BaseFocusFeed, onResult: (Either<Failure, Response>) -> Unit) {
        // A missing author sends an empty author id, and the reason is always the literal
        // "reason".
        val params = NotLikeParams(feed.relateid, feed.author?.uid ?: "", "reason")
        postNotLikeUseCase.execute(params, onResult)
    }

    fun pickNegativeFeed(data: List<BaseFeed>, onResult: (Either<Failure, Response>) -> Unit): BaseFeed? {
        // Returns the matched feed even if hiding fails, and leaves pendingPosition unchanged.
        return adapterHelper.findFeed(pendingPosition, data)?.apply {
            val feed = adapterHelper.getFocusFeed(pendingPosition)
            if (adapterHelper.hideFeed(pendingPosition, this) && feed != null) {
                postNotLike(feed, onResult)
            }
        }
    }

    fun resetPendingPosition(){
        pendingPosition = -1
    }

    fun mergeFocusFeeds(data: List<BaseFeed>) {
        FeedBeanHelper.mergeFocusFeeds(focusFeeds, data)
    }

    fun postPendingNotLike(onResult: (Either<Failure, Response>) -> Unit) {
        val feed = adapterHelper.getFocusFeed(pendingPosition)
        if (adapterHelper.isNegativeAllowed(pendingPosition) && feed != null) {
            postNotLike(feed, onResult)
            resetPendingPosition()
        }
    }

    fun hasPendingPosition() = pendingPosition != -1
}
