/*
 * Binds a tiles row into a StaggeredTilesView and marks it full span. Its padding depends on
 * whether the row is first in the list.
 */
package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.bean.feed.PlaquesFeed
import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.staggeredfeed.setFullSpan
import com.bralefen.utils.DisplayUtils

class PlaquesFeedViewHolder(
    private val tilesView: StaggeredTilesView,
    private val firstButtonName: String?
) : AudioFeedViewHolder<PlaquesFeed>(tilesView, null) {

    override fun bindFeed(feed: PlaquesFeed) {
        // With no tile wrapper, the view keeps the tiles from its previous bind.
        feed.tileWrapperBean?.let {
            tilesView.setTiles(it.tilesList, it.layout, firstButtonName)
        }
        setFullSpan(tilesView)
    }

    fun bindWithTopPadding(feed: PlaquesFeed, position: Int) {
        val padding = if (position == 0) DisplayUtils.dpToPx(9F) else 0
        tilesView.setPadding(0, padding, 0, 0)
        bindFeed(feed)
    }

    /**
     * Overwrites the padding that bindWithTopPadding set. Position 0 gets 0 top and 3dp bottom,
     * and other positions get 3dp top and bottom.
     */
    fun bindWithPadding(feed: PlaquesFeed, position: Int) {
        bindWithTopPadding(feed, position)
        val p = DisplayUtils.dpToPx(3F)
        if (position != 0) {
            tilesView.setPadding(0, p, 0, p)
        } else {
            tilesView.setPadding(0, 0, 0, p)
        }
    }
}
