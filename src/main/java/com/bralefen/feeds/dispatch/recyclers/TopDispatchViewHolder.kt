/*
 * Holds one row of the top list and wraps its view in a grid holder made by
 * createTopFeedGridViewHolder. bind stores the feed first. It then shows the bottom part only when
 * the list has at most one item, and fills the grid. The bottom part is set on every bind because
 * the size can change between binds. Clicks go to the Listener with the stored feed and the
 * adapter position, and are dropped before the first bind.
 */
package com.bralefen.feeds.dispatch.recyclers

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

sealed class TopDispatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    class TopDispatchFeedViewHolder(view: ConstraintLayout, listener: Listener) : TopDispatchViewHolder(view) {

        // Forwards grid clicks together with the currently bound feed
        private val gridHolder = createTopFeedGridViewHolder(view, false, showBottom = false) {
            setClickListener { view ->
                feed?.let { listener.onItemClick(view, it, adapterPosition) }
            }
        }
        private var feed: TopDispatchItem.TopDispatchFeed? = null

        fun bind(item: TopDispatchItem.TopDispatchFeed, size: Int) {
            feed = item
            gridHolder.setBottomVisible(size <= 1)
            gridHolder.bindData(item.feedGridViewModel, showNotLike = false)
        }

        interface Listener {
            fun onItemClick(view: View, dispatchFeed: TopDispatchItem.TopDispatchFeed, position: Int)
        }

    }

}
