/*
 * Declares the list-side lookups and updates that NegativeFeedBackHandler calls for a feed
 * position.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed

interface NegativeFeedBackAdapterHelper {

    fun getFocusFeed(position: Int): BaseFocusFeed?

    fun isNegativeAllowed(position: Int): Boolean

    /**
     * Returns -1 when nothing is related; the handler treats -1 as that case.
     */
    fun findRelatedIndex(position: Int): Int

    fun hideFeed(position: Int, data: BaseFeed?): Boolean

    fun applyFeedbackAt(targetPosition: Int, relatedIndex: Int, always: Boolean): Boolean

    fun findFeed(position: Int, data: List<BaseFeed>?): BaseFeed?
}
