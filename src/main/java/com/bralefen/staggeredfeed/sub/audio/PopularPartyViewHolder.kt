/*
 * Binds a whole popular-party list feed into one PopularPartyView, passes the click listener
 * through, and marks the view full span.
 */
package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.bean.feed.PopularPartyListLiveFeed
import com.bralefen.staggeredfeed.setFullSpan
import com.bralefen.staggeredfeed.sub.audio.popularparty.PopularPartyView

class PopularPartyViewHolder(
    private val listView: PopularPartyView,
    private val listener: LiveFeedViewHolder.Listener?,
) : AudioFeedViewHolder<PopularPartyListLiveFeed>(listView, null) {

    override fun bindFeed(feed: PopularPartyListLiveFeed) {
        listView.bind(feed, listener)
        setFullSpan(listView)
    }
}
