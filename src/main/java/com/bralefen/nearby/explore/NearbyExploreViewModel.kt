/*
 * Pages the nearby explore list. Each request is built from the current nearbyContext (gender and
 * status filter, location permission) and myCity. On load-more, the items already loaded are
 * passed in so their ids go into the request. refresh keeps a copy of the context it started with
 * and drops the result if the context has been replaced since. collectLiveFeeds flattens the
 * loaded items into the live feeds used as a play list.
 */
package com.bralefen.nearby.explore

import android.app.Application
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.UseCase
import com.bralefen.main.feed.rlw.CommonPageModel
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.PagedRlwViewModel
import com.bralefen.nearby.FilterParam
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilter

internal class NearbyExploreViewModel(application: Application) :
    PagedRlwViewModel<SealedNearbyExploreItem, CommonPageModel<SealedNearbyExploreItem>, NearbyExploreParam>(application) {

    /**
     * Replaced as a whole when filters or permission change; refresh compares it with ==.
     */
    var nearbyContext = NearbyContext(NearbyPeopleFilter.createDefault(), false)
    var myCity: String = ""

    private val peopleFilter: NearbyPeopleFilter
        get() = nearbyContext.filter

    /**
     * Rebuilt on every read, so each request uses the latest filter.
     */
    private val filterParam: FilterParam
        get() = FilterParam(peopleFilter.gender, peopleFilter.status)

    private val hasPermission: Boolean
        get() = nearbyContext.locationGranted

    /**
     * First pages send an empty list, so no item ids are included.
     */
    override fun buildParam(offset: String?, loadMore: Boolean) =
        NearbyExploreParam(filterParam, offset, hasPermission, if (loadMore) getItems() else emptyList(), myCity)

    override fun provideUseCase(): UseCase<CommonPageModel<SealedNearbyExploreItem>, NearbyExploreParam>? {
        return useCase
    }

    override fun refresh() {
        val nearbyContext = nearbyContext
        provideUseCase()?.execute(buildParam(null)) { either ->
            // Drop results requested under a context that has since been replaced
            if (nearbyContext == this.nearbyContext) {
                onLoadResult(either, PageListType.REFRESH)
            }
        }
    }

    fun collectLiveFeeds(): List<LiveFeed> {
        // For example, a LiveSmall with a feed, a Row1With2 holding two feeds and a Picture give
        // three feeds in list order.
        return getItems().asSequence().mapNotNull { item -> item.toLiveFeeds() }.flatten().toList()
    }

    private val useCase: UseCase<CommonPageModel<SealedNearbyExploreItem>, NearbyExploreParam>? = GetNearbyExploreUseCase()

}

/**
 * LiveSmall or LiveBig items without a liveFeed give null, and collectLiveFeeds skips them.
 */
fun SealedNearbyExploreItem.toLiveFeeds(): List<LiveFeed>? {
    return when {
        this is SealedNearbyExploreItem.LiveSmall -> feedItem.liveFeed?.let { liveFeed -> listOf(liveFeed) }
        this is SealedNearbyExploreItem.LiveBig -> feedItem.liveFeed?.let { liveFeed -> listOf(liveFeed) }
        this is SealedNearbyExploreItem.Row1With2 -> liveFeeds
        this is SealedNearbyExploreItem.Row2With1 -> liveFeeds
        else -> null
    }
}
