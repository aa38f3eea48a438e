package com.bralefen.home.channels.city

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/** A row holder of the city channel: [bind] keeps the list's listener and shows the item ([onBind]). */
abstract class CityChannelViewHolder(view: View) : FeedViewHolder(view) {
    var listener: Listener? = null
        private set

    fun bind(item: CityListItem, listener: Listener) {
        this.listener = listener
        onBind(item)
    }

    abstract fun onBind(item: CityListItem)
}
