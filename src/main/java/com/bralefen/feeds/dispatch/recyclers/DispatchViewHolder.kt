/*
 * Holds one row of the looping list and hands its view to a grid holder built by feedGridView,
 * with the bottom part hidden. bind stores the feed before filling the grid. A click on the grid
 * goes to the Listener with that stored feed and the holder's adapter position, and the adapter
 * reduces this position to a data index. Clicks made before the first bind are dropped because no
 * feed is stored yet.
 */
package com.bralefen.feeds.dispatch.recyclers

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.grid.feedGridView

sealed class DispatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    class DispatchFeedViewHolder(view: ConstraintLayout, listener: Listener) : DispatchViewHolder(view) {

        // Forwards grid clicks together with the currently bound feed
        private val gridHolder = feedGridView(view, false, showBottom = false) {
            onClick { view ->
                feed?.let { listener.onItemClick(view, it, adapterPosition) }
            }
        }
        private var feed: DispatchItem.DispatchFeed? = null

        fun bind(item: DispatchItem.DispatchFeed) {
            feed = item
            gridHolder.bind(item.feedGridViewModel, needHideLabel = false)
        }

        interface Listener {
            fun onItemClick(view: View, dispatchFeed: DispatchItem.DispatchFeed, position: Int)
        }

    }

}
