/*
 * Loads the nearby live list for a pull-to-refresh feed and pages it with a server cursor. A
 * refresh sends two requests at once: the nearby (or unknown-city) list and the voice-room list.
 * It joins them into one page once both have answered. Load-more only fetches further nearby
 * feeds. Every feed received is indexed by relateid so getFeedById can resolve it later.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener
import java.util.HashMap

class NearbyLiveDataLoader : RefreshListener<NearbyLivePageWrapper, List<NearbyLiveFeed>?> {

    /**
     * Both coordinates start at 0.0, so hasLocation is false until cacheLocation reads a real
     * position.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var cityName: String? = null
    /**
     * Paging cursor from the last successful nearby response; onLoadMore sends it back.
     */
    private var cursor: String? = null
    var page = 0
    val locationHelper: LocationHelper = LocationHelper

    private var feedMap: HashMap<String, BaseFeed> = hashMapOf()

    override fun onRefresh(callback: RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>?>?, isPullRefresh: Boolean) {
        cacheLocation()

        var nearbyResult:NearbyLiveFeedList? = null
        var voiceResult:VoiceLiveFeedList? = null
        // the live list and the voice list are merged once both requests have answered
        val counter = Counter(2)
        // The page value when this refresh started; a callback that sees a different page drops
        // its answer.
        val localPage = page
        if (hasLocation()) {
            GetNearbyLiveUseCase.execute(GetNearbyLiveParams(page)) {
                // results of an outdated refresh are dropped
                if (localPage != page) return@execute
                // Both failure and success call mergeResults, so the counter is decremented
                // however the request ends.
                it.fold({
                    mergeResults(counter, nearbyResult, voiceResult, callback)
                }, {
                    // The index is cleared only after a fresh first page arrives, so a failed
                    // refresh keeps the old feeds resolvable.
                    feedMap.clear()
                    nearbyResult = it
                    cursor = nearbyResult?.cursor
                    mergeResults(counter, nearbyResult, voiceResult, callback)
                })
            }
        } else {
            GetUnknownCityUseCase.execute(GetUnknownCityLiveParams(page)) {
                if (localPage != page) return@execute
                it.fold({
                    mergeResults(counter, nearbyResult, voiceResult, callback)
                }, {
                    feedMap.clear()
                    nearbyResult = it
                    cursor = nearbyResult?.cursor
                    mergeResults(counter, nearbyResult, voiceResult, callback)
                })
            }
        }

        GetNearbyVoiceLiveUseCase.execute(GetPublicRoomParams.defaultInstance) {
            if (localPage != page) return@execute
            it.fold({
                mergeResults(counter, nearbyResult, voiceResult, callback)
            }, {
                voiceResult = it
                mergeResults(counter, nearbyResult, voiceResult, callback)
            })
        }

    }

    /**
     * The arguments are read when each callback fires, so the call that passes the counter check
     * carries the results stored by both callbacks.
     */
    private fun mergeResults(counter: Counter,
                             nearbyResult: NearbyLiveFeedList?,
                             voiceResult: VoiceLiveFeedList?,
                             callback: RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>?>?) {
        // With a null callback this returns before touching the counter or filling feedMap.
        if (callback == null || !counter.decrementAndCheckZero()) return
        // A failed nearby request yields an empty result even if the voice list succeeded; a
        // failed voice list only leaves the voice wrapper null.
        if (nearbyResult != null) {
            val nearbyWrapper = NearbyLiveWrapper(NearbyLiveTitle.defaultInstance, nearbyResult.liveFeeds)
            nearbyResult.feeds.forEach { feedMap[it.relateid] = it }
            val wrapper = NearbyLivePageWrapper(voiceResult?.voiceWrapper, nearbyWrapper)
            voiceResult?.feeds?.forEach { feedMap[it.relateid] = it }
            callback.onRefreshResult(wrapper, true, nearbyResult.hasMore)
        } else {
            callback.onRefreshResult(null, false, false)
        }
    }

    override fun onLoadMore(callback: RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>?>?) {
        // Location is not re-read here; the branch uses the position cached by the last refresh.
        val params = GetNearbyLiveParams(page, cursor)
        if (hasLocation()) {
            GetNearbyLiveUseCase.execute(params) {
                handleFooterResult(it, callback)
            }
        } else {
            GetUnknownCityUseCase.execute(GetUnknownCityLiveParams(page, cursor)) {
                handleFooterResult(it, callback)
            }
        }
    }

    private fun handleFooterResult(result: Either<Failure, NearbyLiveFeedList>,
                                   callback: RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>?>?) {
        result.fold({
            callback?.onLoadMoreResult(null, false, false)
        }, {
            cursor = it.cursor
            // A duplicate relateid replaces the earlier entry.
            it.feeds.forEach { feed ->
                feedMap[feed.relateid] = feed
            }
            callback?.onLoadMoreResult(it.liveFeeds, true, it.hasMore)
        })
    }

    fun getFeedById(relateId: String): BaseFeed? {
        return feedMap[relateId]
    }


    private fun cacheLocation() {
        this.latitude = locationHelper.latitude
        this.longitude = locationHelper.longitude
        this.cityName = locationHelper.city
    }

    /**
     * Exactly 0.0 on either axis counts as unknown, e.g. latitude 31.2 with longitude 0.0 goes to
     * the unknown-city request.
     */
    private fun hasLocation(): Boolean {
        return latitude != 0.0 && longitude != 0.0
    }


}
