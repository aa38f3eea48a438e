/*
 * Shows ExpansionWallItem rows, with the loading row handled by the ListAdapter base. updateItems
 * replaces the list, sets the has-more and success flags, then redraws every row. Each data row is
 * an ExpansionWallViewHolder wrapping a ComposeView. Attaching or detaching any holder is reported
 * by position to the ViewAppearListener.
 */
package com.bralefen.expansionwall.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.bralefen.expansionwall.entity.ExpansionWallItem
import com.bralefen.expansionwall.interfaces.ItemViewClickListener
import com.bralefen.home.channels.hot.ViewAppearListener
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class ExpansionWallListAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val itemClickListener: ItemViewClickListener,
    private val viewAppearListener:ViewAppearListener
) : ListAdapter<ExpansionWallItem>(loadingClickListener, context) {
    companion object

    fun updateItems(feedList: List<ExpansionWallItem>, hasMore: Boolean, isSuccess: Boolean) {
        replaceItems(feedList)
        setHasMore(hasMore)
        setLoadSuccess(isSuccess)
        // Redraws every row after the list and both flags have changed.
        notifyDataSetChanged()
    }


    fun replaceItems(list: List<ExpansionWallItem>) {
        setItems(list)
    }


    // All items share a single view type
    override fun getDataViewType(position: Int): Int {
        return 1
    }

    override fun onBindItemViewHolder(holder: FeedViewHolder, position: Int) {
        if (holder is ExpansionWallViewHolder) {
            // The cast allows a null item, which the holder renders with empty defaults.
            holder.bind(position, getItems()[position] as ExpansionWallItem?)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        if (viewType==1) {
            return ExpansionWallViewHolder(ComposeView(parent.context),itemClickListener)
        }
        // Any viewType other than 1 gets a plain, empty TextView holder.
        return FeedViewHolder(TextView(parent.context))
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition is NO_POSITION (-1) when the holder's item is no longer in the
        // adapter, so listeners can receive -1.
        viewAppearListener.onViewAppear(holder.bindingAdapterPosition)
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        viewAppearListener.onViewDisappear(holder.bindingAdapterPosition)
    }


    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
    }

}
