/*
 * Read-only view over a wrapped LiveFeed page, and each getter reads the wrapper again on every
 * access.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.FeedListWrapper
import com.bralefen.bean.feed.LiveFeed

class LiveWindowFeedList(private val listWrapper: FeedListWrapper<List<LiveFeed>>){
    val feeds:List<LiveFeed> get() = listWrapper.data
    val isMore:Boolean get() = listWrapper.more
    val offset:String? get() = listWrapper.offset
}
