/*
 * Declares the callbacks a hot-channel list item reports to its host: a view exposure with its
 * dispatch feeds, and a click carrying a TopDispatchItem.
 */
package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.dispatch.recyclers.TopDispatchItem

interface Action {
    fun onItemExposed(view: View, dispatchFeed: List<LiveFeed>, position: Int, liveFeed: LiveFeed?)

    fun onItemClick(positionInFeed: Int, position: Int, liveFeed: LiveFeed?, item: TopDispatchItem)
}
