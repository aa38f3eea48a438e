/*
 * Shows a list of feeds that arrives in FocusData pages: refreshData swaps in a new list and
 * redraws everything, while appendData adds a page and reports only the inserted range. View types
 * 2 and 3 get MyLikeDynamicView cells wired to the feed listener, and AdapterUtils creates and
 * binds every other type. SpanLookup lets a GridLayoutManager give rows of type Int.MAX_VALUE a
 * whole row.
 */
package com.bralefen.profile.watchhistory.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.feeds.LinearFeedListener
import com.bralefen.feeds.watchhistory.MyLikeDynamicView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.AdapterUtils

class MyLikeDynamicAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val feedListener: LinearFeedListener?
) : RecyclerListViewWrapper.RefreshAdapter<FocusData, FocusData>(loadingClickListener, context) {
    private val tag = MyLikeDynamicAdapter::class.java.simpleName

    var feeds = emptyList<BaseFeed>()
        /**
         * Only appendData and refreshData replace the list.
         */
        private set(value) {
            field = value
        }

    private var tipText: CharSequence? = null

    /** A note shown in the footer once the whole list is shown (no more pages). */
    fun setTipText(text: CharSequence?) {
        tipText = text
    }

    override fun updateLoadingView(loadingView: AdapterLoadingView, isEmpty: Boolean, isError: Boolean) {
        // A null tip leaves the loading view as it is, and the empty and error flags are not read
        // here.
        tipText?.let { loadingView.setTipText(it) }
    }

    override fun getDataCount(): Int {
        return feeds.size
    }

    override fun getDataViewType(position: Int): Int {
        val entity = feeds[position]
        return if (entity is BaseFeed) AdapterUtils.getItemViewType(entity) else 7
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val convertView = holder.itemView
        val entity = feeds[position]

        // Types 2 and 3 are the ones onCreateDataViewHolder builds as MyLikeDynamicView, which is
        // what lets the cast below hold.
        if (getDataViewType(position) in 2..3) {
            // The cell binds focus feeds only; another feed leaves it as it was.
            (entity as? BaseFocusFeed)?.let {
                (convertView as MyLikeDynamicView).bindFeed(it, null, null, position)
            }
        } else {
            AdapterUtils.bindFeedAtPosition(entity, holder, position, null, null)
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when(viewType) {
            2,
            3 -> {
                val itemView = MyLikeDynamicView(context)
                itemView.setFeedListener(feedListener)
                FeedViewHolder(itemView)
            }
            else -> AdapterUtils.createFeedViewHolder(context, parent, viewType, feedListener)!!
        }
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int, payloads: List<Any>) {
        // Payloads are ignored, so a partial update rebinds the whole cell.
        onBindViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun appendData(f: FocusData?) {
        if (f == null) return
        // Example: with 10 feeds shown and a page of 5, the new feeds are reported as inserted at
        // positions 10 through 14.
        val startPosition = feeds.size
        this.feeds = feeds + f.feeds
        notifyItemRangeInserted(startPosition, f.feeds.size)
    }

    override fun refreshData(f: FocusData?) {
        // A null page clears the list, and the whole list is redrawn because no changed range is
        // known.
        this.feeds = f?.feeds ?: listOf()
        notifyDataSetChanged()
    }

    inner class SpanLookup(private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Example: with spanCount 3, a row of type Int.MAX_VALUE spans all 3 columns while
            // each other row takes one.
            return if (getItemViewType(position) == Int.MAX_VALUE)
                spanCount else 1
        }
    }
}
