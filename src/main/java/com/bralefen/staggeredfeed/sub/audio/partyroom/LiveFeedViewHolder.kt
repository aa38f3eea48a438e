/*
 * Shows a LiveFeed as a grid card. bind stores the feed and pushes its grid view model into the
 * grid holder, and a click on the card is reported to the listener with the holder's adapter
 * position and the stored feed. Name and heat text styles are applied once in init, using the
 * default show config.
 */
package com.bralefen.staggeredfeed.sub.audio.partyroom

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.feedGridView
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.applyHeatStyle
import com.bralefen.staggeredfeed.applyNameStyle
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

class LiveFeedViewHolder(
    view: ConstraintLayout, private val listener: Listener?
) : PartyRoomViewHolder<LiveFeed>(view) {
    companion object {
        val layoutId = R.layout.item_party_room_live_feed
    }

    /**
     * The adapter reads this to find the item's statistics tag; it is null until the first bind.
     */
    var feed: LiveFeed? = null
        private set

    private val rootView = view
    private val gridHolder = feedGridView(
        view,
        true,
    ) {
        configureGrid(this)
    }

    init {
        applyNameStyle(gridHolder.nameView, ShowConfig.DEFAULE_SHOWCONFIG)
        applyHeatStyle(gridHolder.heatView, ShowConfig.DEFAULE_SHOWCONFIG)
    }

    interface Listener {
        fun onFeedItemClick(view: View, position: Int, audio: LiveFeed)
        fun onBannerExposure(item: BannerItem, position: Int)
    }

    private fun configureGrid(builder: FeedGridViewHolder.Builder) {
        builder.onClick { v -> onItemClick(v) }
    }

    private fun onItemClick(v: View) {
        // A click that arrives before any bind is ignored.
        val item = feed ?: return
        listener?.onFeedItemClick(v, adapterPosition, item)
    }

    fun bind(item: LiveFeed, position: Int) {
        feed = item
        val gridViewModel = item.toGridViewModel()
        // Only the feed is kept; the grid model is rebuilt from it on every bind.
        gridHolder.bind(gridViewModel, false)
    }
}
