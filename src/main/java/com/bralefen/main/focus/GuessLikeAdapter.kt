/*
 * Shows GuessLikeItem entries in a ListAdapter list and reports each item's tjdot to
 * DisplayStatisticRouter under GuessLikeFragment.PAGE_KEY as views attach to and detach from the
 * window. Every holder gets the shared itemListener, which hands the list's feeds to
 * WatchesPagerManager before forwarding the click. Refreshing the data resets the router's state
 * for the same key.
 */
package com.bralefen.main.focus

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.live.WatchesPagerManager
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.statistic2.DisplayStatisticRouter

class GuessLikeAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
) : ListAdapter<GuessLikeItem>(loadingClickListener, context) {

    interface Listener : GuessLivesViewHolder.Listener

    private val statisticRouter = DisplayStatisticRouter

    // Hands every live feed in the list to the watch pager when an item is clicked
    private val itemListener = object : Listener {
        override fun onItemClick(view: View, position: Int) {
            // Items without a feed are dropped, so watchList can be shorter than data and its
            // indices need not match position, which is forwarded unchanged.
            val watchList = data
                .mapNotNull { it.feed }
                .toCollection(ArrayList())
            WatchesPagerManager.getInstance().putFeeds(GuessLikeFragment.PAGE_KEY, watchList)
            listener.onItemClick(view, position)
        }
    }

    init {
        // Enabled at construction, so the key is on before any attach or detach is reported.
        statisticRouter.setTagEnabled(GuessLikeFragment.PAGE_KEY, true)
    }

    /**
     * Returns null unless the holder is a GuessLikeViewHolder whose item and feed are both
     * present.
     */
    private fun extractTjdot(holder: FeedViewHolder): String? {
        val guessLikeViewHolder = holder as? GuessLikeViewHolder
        return guessLikeViewHolder?.item?.feed?.tjdot
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Nothing is reported when no tjdot is found.
        extractTjdot(holder)?.let {
            statisticRouter.onItemDetached(GuessLikeFragment.PAGE_KEY, it)
        }
    }

    override fun onViewRecycled(holder: FeedViewHolder) {
        super.onViewRecycled(holder)
    }

    override fun getDataViewType(position: Int): Int {
        // Lives is the only case, so every item gets view type 1.
        return when (data[position]) {
            is GuessLikeItem.Lives -> 1
        }
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val data = data[position]
        // A mismatched holder and item pair is left unbound.
        if (holder is GuessLivesViewHolder && data is GuessLikeItem.Lives)
            holder.bind(data)
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        LayoutInflater.from(parent.context)
        return when (viewType) {
            // The else branch builds the same holder, so any view type yields a
            // GuessLivesViewHolder.
            1 -> GuessLivesViewHolder.create(parent, itemListener)
            else -> GuessLivesViewHolder.create(parent, itemListener)
        }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        extractTjdot(holder)?.let {
            statisticRouter.onItemAttached(GuessLikeFragment.PAGE_KEY, it)
        }
    }

    override fun refreshData(dataList: List<GuessLikeItem>?) {
        super.setData(dataList)
        // Runs after setData, so the reset applies once the new list is in place.
        statisticRouter.reset(GuessLikeFragment.PAGE_KEY)
    }

    companion object

}
