/*
 * Shows feed items in a RecyclerView that scrolls without end once it holds more than one item.
 * The adapter reports a huge item count and folds every position back into the real list with a
 * modulo, both when binding rows and when passing clicks to the outer Listener, so callers get a
 * data index rather than the looping position. setItems replaces the whole list and redraws every
 * row.
 */
package com.bralefen.feeds.dispatch.recyclers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.R

class DispatchAdapter(val listener: Listener) : RecyclerView.Adapter<DispatchViewHolder>() {

    /**
     * Empty until setItems is called; with zero items the count is zero, so RecyclerView never
     * asks for a type or a binding and the modulo below is not reached.
     */
    private var items: List<DispatchItem> = emptyList()

    private val dataSize: Int
        get() = items.size

    // Maps the looping adapter position back to the real data index
    private val feedListener = object : DispatchViewHolder.DispatchFeedViewHolder.Listener {
        override fun onItemClick(view: View, dispatchFeed: DispatchItem.DispatchFeed, position: Int) {
            listener.onItemClick(view, dispatchFeed, position % dataSize)
        }
    }

    fun setItems(newList: List<DispatchItem>) {
        items = newList
        notifyDataSetChanged()
    }

    // More than one item makes the list loop endlessly
    override fun getItemCount(): Int {
        val size = dataSize
        // With 3 items the count is Int.MAX_VALUE and position 7 binds items[7 % 3], which is
        // items[1]; a single item is shown once without looping.
        return if (size > 1) Int.MAX_VALUE else size
    }

    override fun getItemViewType(position: Int): Int {
        // The when must cover every DispatchItem subclass, so adding one fails to compile until it
        // gets a view type here.
        return when (items[position % dataSize]) {
            is DispatchItem.DispatchFeed -> ITEM_TYPE_DISPATCH_FEED
        }
    }

    override fun onBindViewHolder(holder: DispatchViewHolder, position: Int) {
        val item = items[position % dataSize]
        when (holder) {
            is DispatchViewHolder.DispatchFeedViewHolder -> {
                if (item is DispatchItem.DispatchFeed) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DispatchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_DISPATCH_FEED -> {
                // Every view type inflates this same layout, whose root must be a ConstraintLayout
                // or the cast throws.
                val view = inflater.inflate(R.layout.dispatch_feed_item, parent, false) as ConstraintLayout
                DispatchViewHolder.DispatchFeedViewHolder(view, feedListener)
            }
            else -> {
                val view = inflater.inflate(R.layout.dispatch_feed_item, parent, false) as ConstraintLayout
                DispatchViewHolder.DispatchFeedViewHolder(view, feedListener)
            }
        }
    }

    interface Listener : DispatchViewHolder.DispatchFeedViewHolder.Listener

    companion object {
        private const val ITEM_TYPE_DISPATCH_FEED = 1
    }

}
