/*
 * Adapts a HotStaggeredAdapter to a plain RecyclerView adapter by forwarding holder creation,
 * binding, item count, view types and attach, detach and recycle callbacks to it. The delegate
 * therefore owns both the data and the holders. updateItems swaps in a new list on the delegate,
 * then sends range notifications worked out from the old and new counts.
 */
package com.bralefen.game.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.staggeredfeed.sub.feed2.HotStaggeredAdapter

class GameChatRoomAdapter(
    private val delegate: HotStaggeredAdapter,
) : RecyclerView.Adapter<FeedViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder =
        delegate.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        delegate.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int = delegate.getDataCount()

    override fun getItemViewType(position: Int): Int = delegate.getDataViewType(position)

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        delegate.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        delegate.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        delegate.onViewRecycled(holder)
    }

    fun updateItems(items: List<HotItem>) {
        // The count must be read before updateFeeds, because afterwards itemCount already reports
        // the new size.
        val previousCount = itemCount
        delegate.updateFeeds(items, false, true)
        // From 5 items to 3: positions 0–2 are marked changed and 2 items from 3 are removed. From
        // 2 to 4: positions 0–1 are changed and 2 items are inserted at 2.
        val changedCount = minOf(previousCount, items.size)
        if (changedCount > 0) {
            notifyItemRangeChanged(0, changedCount)
        }
        when {
            items.size > previousCount -> notifyItemRangeInserted(previousCount, items.size - previousCount)
            items.size < previousCount -> notifyItemRangeRemoved(items.size, previousCount - items.size)
        }
    }

    companion object {
        @JvmField
        val DEFAULT_SPAN_COUNT = HotStaggeredAdapter.ZERO
    }
}
