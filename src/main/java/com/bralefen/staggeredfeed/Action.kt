package com.bralefen.staggeredfeed

import android.view.View
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.dispatch.recyclers.TopDispatchChannelModel
import com.bralefen.feeds.dispatch.recyclers.TopDispatchItem

/** What the top carousel hands its list: a page shown (exposure) and a page clicked. */
interface Action {
    fun onItemClick(view: View, channelModel: TopDispatchChannelModel?, position: Int, feed: LiveFeed?)

    fun onItemShow(channelIndex: Int, itemIndex: Int, feed: LiveFeed?, item: TopDispatchItem)
}
