/*
 * Adapts NewItem rows to the shared ListAdapter base, which owns the list and its loading view.
 * Every data row is drawn by a Compose-backed holder, and that holder receives the itemClick
 * callback.
 */
package com.bralefen.main.exploretag.news

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.bralefen.main.exploretag.feeds.container.NewItem
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter

class HjStarNewsAdapter(
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    private val itemClick: (String) -> Unit
) : ListAdapter<NewItem>(loadingClickListener, context) {

    override fun submitList(list: List<NewItem>?) {
        super<ListAdapter>.submitList(list)
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        super<ListAdapter>.onViewRecycled(holder)

    }

    // Every content row uses the news item view type
    override fun getDataViewType(position: Int): Int = 1

    /**
     * Only HjStarNewsHolder rows are bound. The plain TextView holder for any other view type
     * stays empty.
     */
    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        if (holder is HjStarNewsHolder) {
            holder.updateItem(position, getItems()[position] as NewItem)
        }
    }

    /**
     * getDataViewType always returns 1, so the TextView branch runs only if the base class asks
     * for another type.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return if (viewType == 1) {
            HjStarNewsHolder(ComposeView(parent.context), itemClick)
        } else {
            FeedViewHolder(TextView(parent.context))
        }
    }
}
