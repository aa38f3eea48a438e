/*
 * Shows the top feed items in a RecyclerView that loops without end when it holds more than one
 * item. setModel takes only the feeds from a TopDispatchChannelModel and redraws. Positions are
 * folded back into the list with a modulo, both for binding and for clicks. Each holder is also
 * told the list size, so that it can choose what to show.
 */
package com.bralefen.feeds.dispatch.recyclers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.feeds.R

class TopDispatchAdapter(val listener: Listener) : RecyclerView.Adapter<TopDispatchViewHolder>() {
    private var topLayout: RelativeLayout? = null

    private var items: List<TopDispatchItem> = emptyList()

    private val dataSize: Int
        get() = items.size

    // Maps the looping adapter position back to the real data index
    private val feedListener = object : TopDispatchViewHolder.TopDispatchFeedViewHolder.Listener {
        override fun onItemClick(view: View, dispatchFeed: TopDispatchItem.TopDispatchFeed, position: Int) {
            listener.onItemClick(view, dispatchFeed, position % dataSize)
        }
    }

    fun setModel(model: TopDispatchChannelModel) {
        items = model.feeds
        notifyDataSetChanged()
    }

    // More than one item makes the list loop endlessly
    override fun getItemCount(): Int {
        // With 4 items the count is Int.MAX_VALUE and position 9 maps to items[9 % 4], which is
        // items[1]; zero or one item is shown as it is.
        val size = dataSize
        return if (size > 1) Int.MAX_VALUE else size
    }

    override fun getItemViewType(position: Int): Int {
        // The when covers every TopDispatchItem subclass, so a new subclass must get a view type
        // here before this compiles.
        return when (items[position % dataSize]) {
            is TopDispatchItem.TopDispatchFeed -> ITEM_TYPE_TOP_DISPATCH_FEED
        }
    }

    override fun onBindViewHolder(holder: TopDispatchViewHolder, position: Int) {
        val item = items[position % dataSize]
        when (holder) {
            is TopDispatchViewHolder.TopDispatchFeedViewHolder -> {
                if (item is TopDispatchItem.TopDispatchFeed) {
                    // The list size, not the position, is passed so that the holder shows its
                    // bottom part only when the list does not loop.
                    holder.bind(item, dataSize)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopDispatchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_TOP_DISPATCH_FEED -> {
                // Any view type inflates this same layout, whose root must be a ConstraintLayout
                // or the cast throws.
                val view = inflater.inflate(R.layout.top_dispatch_feed_item, parent, false) as ConstraintLayout
                topLayout = view.findViewById(R.id.top_layout)
                TopDispatchViewHolder.TopDispatchFeedViewHolder(view, feedListener)
            }
            else -> {
                val view = inflater.inflate(R.layout.top_dispatch_feed_item, parent, false) as ConstraintLayout
                topLayout = view.findViewById(R.id.top_layout)
                TopDispatchViewHolder.TopDispatchFeedViewHolder(view, feedListener)
            }
        }
    }

    interface Listener : TopDispatchViewHolder.TopDispatchFeedViewHolder.Listener

    companion object {
        private const val ITEM_TYPE_TOP_DISPATCH_FEED = 1
    }

}
