/*
 * Fills a StaggeredTilesView with a HotPlaques item's tiles, passing along the first button name,
 * and makes the item span the full width.
 */
package com.bralefen.home.channels.hot

import com.bralefen.feeds.tiles.StaggeredTilesView
import com.bralefen.staggeredfeed.setFullSpan

class PlaquesFeedViewHolder(
    private val tileView: StaggeredTilesView,
    private val firstButtonName: String?
) : HotViewHolder(tileView) {

    override fun bind(
        position: Int,
        item: HotItem
    ) {
        if (item is HotPlaques) {
            val feed = item.plaques
            if (feed != null) {
                feed.tileWrapperBean?.let {
                    tileView.setTiles(
                        tileWrapperBeans = it.tilesList,
                        layout = feed.tileWrapperBean.layout,
                        firstButtonName
                    )
                }

                // Applied whenever plaques is present, even when it has no tileWrapperBean and no
                // tiles were set.
                setFullSpan(itemView)
            }
        }
    }
}
