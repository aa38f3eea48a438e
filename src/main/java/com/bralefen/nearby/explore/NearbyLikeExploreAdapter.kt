/*
 * Turns a list of NearbyLikeExplore items into rows of three view types. Each row's holder is
 * created with the shared listener, and only live-feed and user rows are bound to data. A
 * statistic manager, fetched under a fixed tag, records each holder's statistic ids as the holder
 * attaches to and detaches from the window. Replacing the item list resets that tag, so the new
 * list is counted from scratch. Holders that are not SealedNearbyExploreViewHolder report no ids.
 */
package com.bralefen.nearby.explore

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter
import com.bralefen.nearby.explore.viewholder.LiveFeedViewHolder
import com.bralefen.nearby.explore.viewholder.LiveUserViewHolder
import com.bralefen.nearby.explore.viewholder.LocationLikeViewHolder

class NearbyLikeExploreAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<NearbyLikeExplore>(loadingClickListener, context) {

    /**
     * Enabled as soon as it is fetched in init and kept for the adapter's lifetime; the attach and
     * detach callbacks report to it.
     */
    private val statisticManager: DisplayStatisticManager

    interface Listener : LocationPermissionRequestView.Listener,
        LiveFeedViewHolder.Listener,
        LiveUserViewHolder.Listener

    init {
        this.statisticManager = DisplayStatisticRouter.getManager("nearby_explore_tjdot_tag").apply {
            setEnabled(true)
        }
    }

    companion object {
        const val VIEW_TYPE_LOCATION_REQUEST = 1
        const val VIEW_TYPE_LIVE_FEED = 2
        const val VIEW_TYPE_NORMAL_USER = 3
    }

    override fun getDataViewType(position: Int): Int {
        // The position is used directly as an index into getItems().
        return resolveViewType(getItems()[position])
    }

    /**
     * The when has no else branch, so adding a new NearbyLikeExplore subtype will not compile
     * until it is mapped here.
     */
    fun resolveViewType(item: NearbyLikeExplore): Int = when (item) {
        is NearbyLikeExplore.Location -> VIEW_TYPE_LOCATION_REQUEST
        is NearbyLikeExplore.LiveFeeds -> VIEW_TYPE_LIVE_FEED
        is NearbyLikeExplore.User -> VIEW_TYPE_NORMAL_USER
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        val data = getItems()[position]
        // Location rows get no bind call. A holder and data pair that do not match is skipped
        // without error.
        if (holder is LiveFeedViewHolder && data is NearbyLikeExplore.LiveFeeds) {
            holder.bindFeeds(data)
        } else if (holder is LiveUserViewHolder && data is NearbyLikeExplore.User) {
            holder.bind(data)
        }
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        return when (viewType) {
            VIEW_TYPE_LOCATION_REQUEST -> LocationLikeViewHolder.create(parent, listener)
            VIEW_TYPE_LIVE_FEED -> LiveFeedViewHolder.create(parent, listener)
            VIEW_TYPE_NORMAL_USER -> LiveUserViewHolder.create(parent, listener)
            else -> FeedViewHolder(TextView(parent.context))
        }
    }

    override fun setItems(data: List<NearbyLikeExplore>?) {
        super.setItems(data)
        // Runs after super.setItems, so the statistics that were reset line up with the new list.
        DisplayStatisticRouter.reset("nearby_explore_tjdot_tag")
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        // A holder may carry several ids, and each one is reported on its own.
        holder.getHolderIds().forEach {
            statisticManager.onItemAttached(it)
        }
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.getHolderIds().forEach {
            statisticManager.onItemDetached(it)
        }
    }


    private fun FeedViewHolder.getHolderIds(): List<String> = (this as? SealedNearbyExploreViewHolder)?.getStatisticIds() ?: emptyList()
}
