package com.bralefen.staggeredfeed

import androidx.recyclerview.widget.RecyclerView
import com.bralefen.main.feed.FeedViewHolder

/**
 * An add-on of a staggered feed list (exposure reports, auto-play and the like): the list hands
 * every plugin its scroll events, the changes of its adapter, its layout state, and the holders
 * that come into view or leave it. A plugin overrides only what it needs.
 */
interface StaggeredFeedPlugin {
    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}

    fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}

    fun onHolderAppear(holder: FeedViewHolder) {}

    fun onHolderDisappear(holder: FeedViewHolder) {}

    fun onChanged() {}

    fun onItemRangeChanged(positionStart: Int, itemCount: Int) {}

    fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {}

    fun onItemRangeInserted(positionStart: Int, itemCount: Int) {}

    fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {}

    fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {}

    fun onState(state: RecyclerView.State) {}
}
