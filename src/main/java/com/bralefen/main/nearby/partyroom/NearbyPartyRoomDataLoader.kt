/*
 * Fetches pages of nearby party rooms for the list wrapper's refresh and load-more calls. A
 * refresh stores the coordinates known so far, asks LocationHelper for a new fix and requests the
 * first 15 rooms from offset 0. Load more asks for the next 15 from the offset the server last
 * returned, using the same stored coordinates. Each successful reply has its room list wrapped
 * into PartyRoomLiveFeed items on partyRoomFeeds before it goes back through the wrapper's
 * callback.
 */
package com.bralefen.main.nearby.partyroom

import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomBean
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomResultBean
import com.bralefen.main.nearby.partyroom.bean.PartyRoomLiveFeed
import com.bralefen.nearby.live.LocationHelper
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class NearbyPartyRoomDataLoader : RecyclerListViewWrapper.RefreshListener<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>{

    /**
     * Coordinates stored at the last refresh and reused by every load more, so all pages of one
     * list are fetched around the same point.
     */
    private var latitude = 0.0

    private var longitude = 0.0

    private var loadListener: PartyRoomDataLoaderListener? = null

    /**
     * 分页标记
     */
    private var offset = 0
    /**
     * Both offset and hasMore change only on a successful reply, so a failed page keeps the
     * previous position for the next attempt.
     */
    private var hasMore = false

    private var refreshed = false

    private val locationHelper = LocationHelper

    /**
     * The coordinates are copied before refreshLocation is called, so this request uses the values
     * held before it.
     */
    private fun updateLocation() {
        latitude = locationHelper.latitude
        longitude = locationHelper.longitude
        locationHelper.refreshLocation()
    }

    override fun onRefresh(callback: RecyclerListViewWrapper.RefreshCallback<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>?, isUserAction: Boolean) {
        updateLocation()

        val listener = object : ModelRequestListener<NearbyPartyRoomResultBean> {
            override fun onAsyncResponse(response: NearbyPartyRoomResultBean?) {}

            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: NearbyPartyRoomResultBean?) {
                notifyRefreshResult(callback, response, false, false)
            }

            override fun onResponse(response: NearbyPartyRoomResultBean?) {
                // A reply with a non-zero errno is treated as a failure, the same as no reply at
                // all.
                if (response == null || response.errno != 0) {
                    // On refresh the failing response is still handed to the callback, whereas
                    // load-more failures always pass null.
                    onFailure(null, -1, "", response)
                    return
                }

                refreshed = true
                offset = response.offset
                hasMore = response.more

                // A missing or empty room list becomes null here rather than an empty list.
                response.partyRoomFeeds = toFeeds(response.list)

                notifyRefreshResult(callback, response, true, hasMore)
            }
        }

        // Refresh always restarts at offset 0 with a page size of 15; onRefreshStart fires once
        // the request is issued, not when it completes.
        ProomNetUtils.getNearbyPartyRooms(0, 15, latitude, longitude, listener)

        loadListener?.onRefreshStart()
    }

    private fun toFeeds(list: ArrayList<NearbyPartyRoomBean>?) : ArrayList<PartyRoomLiveFeed>? {
        // Returns null for a null or empty list, so a page without rooms reaches the callback with
        // partyRoomFeeds set to null.
        if (list.isNullOrEmpty()) {
            return null
        }

        return ArrayList<PartyRoomLiveFeed>().also { feeds ->
            list.forEach {
                var feed = PartyRoomLiveFeed.fromPartyRoom(it)
                feeds.add(feed)
            }
        }
    }

    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>?) {
        val listener = object : ModelRequestListener<NearbyPartyRoomResultBean> {
            override fun onAsyncResponse(response: NearbyPartyRoomResultBean?) {

            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: NearbyPartyRoomResultBean?) {
                notifyLoadMoreResult(callback, null, false, false)
            }

            override fun onResponse(response: NearbyPartyRoomResultBean?) {
                if (response == null || response.errno != 0) {
                    onFailure(null, -1, "", response)
                    return
                }

                refreshed = false
                offset = response.offset
                hasMore = response.more

                response.partyRoomFeeds = toFeeds(response.list)

                notifyLoadMoreResult(callback, response, true, hasMore)
            }
        }

        // Uses the offset from the latest successful reply; before any refresh both the offset and
        // the coordinates are still zero.
        ProomNetUtils.getNearbyPartyRooms(offset, 15, latitude, longitude, listener)
    }

    /**
     * Forwards to the callback and does nothing when the callback is null.
     */
    fun notifyRefreshResult(callback: RecyclerListViewWrapper.RefreshCallback<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>?, response: NearbyPartyRoomResultBean?, success: Boolean, hasMore: Boolean) {
        callback?.onRefreshResult(response, success, hasMore)
    }

    fun notifyLoadMoreResult(callback: RecyclerListViewWrapper.RefreshCallback<NearbyPartyRoomResultBean, NearbyPartyRoomResultBean>?, response: NearbyPartyRoomResultBean?, success: Boolean, hasMore: Boolean) {
        callback?.onLoadMoreResult(response, success, hasMore)
    }

    fun setLoadListener(listener: PartyRoomDataLoaderListener?) {
        loadListener = listener
    }
}
