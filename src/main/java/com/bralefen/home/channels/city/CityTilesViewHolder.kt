package com.bralefen.home.channels.city

import com.bralefen.feeds.tiles.StaggeredTilesView

/** A row of tiles, reported under the channel's id. */
class CityTilesViewHolder(private val view: StaggeredTilesView, private val channelId: String?) : CityChannelViewHolder(view) {
    override fun onBind(item: CityListItem) {
        (item as? TilesItem)?.feed?.tileWrapperBean?.let { view.setTiles(it.tilesList, it.layout, channelId) }
    }
}
