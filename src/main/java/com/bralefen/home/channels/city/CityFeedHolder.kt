/*
 * Holder for a city feed card in a two-column grid, built over a FeedGridViewHolder. It applies
 * the city show config to the title and description once, at creation. On each bind it turns the
 * CityFeed's feed into a model using that config. Clicks report the view and the current adapter
 * position to the listener.
 */
package com.bralefen.home.channels.city

import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.feedGridView
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.applyShowConfig
import com.bralefen.staggeredfeed.applyShowConfigToText
import com.bralefen.staggeredfeed.buildFeedModel
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

class CityFeedHolder(
    private val view: ConstraintLayout
) : CityChannelViewHolder(view) {

    private val gridHolder: FeedGridViewHolder = feedGridView(view) {
        onClick { v ->
            this@CityFeedHolder.listener?.onItemClick(v, adapterPosition)
        }
    }

    companion object {

        val layoutId = R.layout.item_feed_grid
    }

    init {
        gridHolder.titleView.applyShowConfig(ShowConfig.CITY_SHOWCONFIG)
        gridHolder.descriptionView.applyShowConfigToText(ShowConfig.CITY_SHOWCONFIG)
    }

    override fun onBind(item: CityListItem) {
        (item as? CityFeed)?.feed?.run {
            // spanCount 2 matches the two-column layout in which these cards are shown.
            val model = buildFeedModel(this, showConfig = ShowConfig.CITY_SHOWCONFIG, spanCount = 2)
            // If the item isn't a CityFeed, its feed is null, or buildFeedModel returns null,
            // nothing is bound and the recycled view keeps its previous content.
            model?.run {
                gridHolder.bind(this, false)
            }
        }
    }
}
