package com.bralefen.nearby.live

import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.nearby.live.views.NearbyGridView
import com.bralefen.utils.NumberUtils

/** A card of the nearby lives and voice lives; a tap hands its live to the listener. */
class NearbyGridLiveViewHolder(private val listener: NearbyGridLiveListener?, private val gridView: NearbyGridView) :
    FeedViewHolder(gridView) {

    private var feed: CommonNearbyLiveFeed? = null

    init {
        gridView.setOnClickListener { view -> feed?.let { listener?.onLiveClick(view, it) } }
    }

    fun bind(feed: NearbyLiveFeed) {
        this.feed = feed
        val distance = feed.distance?.takeIf { it > 0 }?.let { "%.1fkm".format(it) }
        gridView.show(feed.image, feed.tag, feed.authorName, distance ?: feed.location)
    }

    fun bind(feed: NearbyVoiceLiveFeed) {
        this.feed = feed
        gridView.show(feed.image, feed.tag, feed.authorName, NumberUtils.formatCountLong(feed.watchCount))
    }
}
