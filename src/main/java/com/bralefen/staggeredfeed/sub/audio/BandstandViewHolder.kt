package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.bean.feed.BandstandListLiveFeed
import com.bralefen.staggeredfeed.setFullSpan
import com.bralefen.staggeredfeed.sub.audio.bandstand.BandstandView

/** The bandstand card of the audio list: the whole row, its stations in the card's view. */
class BandstandViewHolder(
    private val bandstandView: BandstandView,
    private val listener: LiveFeedViewHolder.Listener?,
) : AudioFeedViewHolder<BandstandListLiveFeed>(bandstandView, null) {

    fun bind(feed: BandstandListLiveFeed) {
        bandstandView.bindFeed(feed, listener)
        setFullSpan(bandstandView)
    }

    override fun bindFeed(feed: BandstandListLiveFeed) = bind(feed)
}
