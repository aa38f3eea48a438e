package com.bralefen.nearby.explore

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bralefen.main.explore.activity.LocationPermissionRequestView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.ListAdapter
import com.bralefen.main.statistic2.DisplayStatisticManager
import com.bralefen.main.statistic2.DisplayStatisticRouter

/**
 * The nearby discovery list: small and big live cards, pictures and ads, each made by
 * createViewHolder and bound by bindViewHolder; a tap goes to [listener]. Attached rows count as
 * shown under the nearby display statistic, as the like tab's rows do.
 */
class NearbyExploreAdapter(
    private val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context
) : ListAdapter<SealedNearbyExploreItem>(loadingClickListener, context) {

    interface Listener : LocationPermissionRequestView.Listener {
        fun onLiveBigClick(view: View, liveBig: SealedNearbyExploreItem.LiveBig, exposurePosition: Int)

        fun onBannerClick(view: View, banner: SealedNearbyExploreItem.Banner, position: Int)

        fun onPictureClick(view: View, pic: SealedNearbyExploreItem.Picture)

        fun onLiveSmallClick(view: View, liveSmall: SealedNearbyExploreItem.LiveSmall, exposurePosition: Int)

        fun onAdClick(view: View, ad: SealedNearbyExploreItem.Ads)
    }

    private val statisticManager: DisplayStatisticManager =
        DisplayStatisticRouter.getManager("nearby_explore_tjdot_tag").apply { setEnabled(true) }

    /** The item kinds by view type: the first item of a type stands for it when its row is made. */
    private fun typeOf(item: SealedNearbyExploreItem): Int = when (item) {
        is SealedNearbyExploreItem.LiveSmall -> 1
        is SealedNearbyExploreItem.Picture -> 2
        is SealedNearbyExploreItem.Ads -> 3
        is SealedNearbyExploreItem.LiveBig -> 4
        else -> 5
    }

    override fun getDataViewType(position: Int): Int = typeOf(items[position])

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val item = items.firstOrNull { typeOf(it) == viewType } ?: items[0]
        return createViewHolder(item, parent, listener)
    }

    override fun onBindDataViewHolder(holder: FeedViewHolder, position: Int) {
        (holder as? SealedNearbyExploreViewHolder)?.let { bindViewHolder(it, items[position], position) }
    }

    override fun onViewAttachedToWindow(holder: FeedViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? SealedNearbyExploreViewHolder)?.getStatisticIds()?.forEach { statisticManager.onItemAttached(it) }
    }

    override fun onViewDetachedFromWindow(holder: FeedViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? SealedNearbyExploreViewHolder)?.getStatisticIds()?.forEach { statisticManager.onItemDetached(it) }
    }
}
