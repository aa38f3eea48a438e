/*
 * Read access to a feed list, either whole or by position; a position lookup may return null.
 */
package com.bralefen.staggeredfeed.sub.feed2

import com.bralefen.bean.feed.BaseFeed

interface FeedsHelper {

    fun getFeeds(): List<BaseFeed>

    fun getFeed(position: Int): BaseFeed?
}
