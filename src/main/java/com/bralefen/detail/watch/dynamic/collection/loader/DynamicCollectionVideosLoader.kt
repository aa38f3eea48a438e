/*
 * Supplies pages of a collection's videos to a refreshable list. onRefresh and onLoadMore either
 * use the items the page already holds through the Listener, or request COLLECTION_FEEDS pages
 * from the server with an offset cursor. Server feeds are converted to DynamicWatch and reported
 * through the RefreshCallback, and the response's offset and more flag are saved for the next
 * request. The most recent callback is kept so deliverItems can later push items from the Listener
 * as a full refresh result.
 */
package com.bralefen.detail.watch.dynamic.collection.loader

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.IParser
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.toDynamicWatch
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

@StabilityInferred(parameters = 0)
class DynamicCollectionVideosLoader(
    private val collectionId: String,
    private val listener: Listener,
) : RecyclerListViewWrapper.RefreshListener<List<DynamicWatch>, List<DynamicWatch>> {

    companion object;

    /**
     * Number of items asked for per request, sent as "num".
     */
    private val pageSize: Int = 10
    /**
     * Cursor from the server, where null means the first page. It is reset by onRefresh and
     * replaced by each successful response.
     */
    private var offset: String? = null
    private var hasMore = false
    /**
     * Set by onRefresh and passed to setRefresh. Load-more requests reuse whatever value the last
     * refresh left.
     */
    private var physicalRefresh = false
    /**
     * The callback from the latest onRefresh or onLoadMore, which deliverItems reports through.
     */
    private var refreshCallback: RecyclerListViewWrapper.RefreshCallback<List<DynamicWatch>, List<DynamicWatch>>? = null
    private val parser: IParser<FocusData> = FocusData.FocusDataParser()
    private val scene: String = "collection"

    // When true, items come from the listener instead of being requested here.
    private val listenerReady by lazy {
        // isPageReady is read once, on first access, so a later change in the page's state never
        // switches between listener mode and server mode.
        listener.isPageReady()
    }

    interface Listener {
        fun isPageReady(): Boolean
        fun getWatchItems(): List<WatchItem>?
        fun loadMore()
        fun hasMore(): Boolean
    }

    private fun requestPage(
        offset: String?,
        requestListener: ModelRequestListener<FocusData>
    ) {
        // The request sends offset, scene, collection id and page size as parameters and runs
        // asynchronously. Results arrive on requestListener.
        ModelAdapterRequest<FocusData>(
            0,
            HttpConstant.FEED.COLLECTION_FEEDS,
            requestListener
        ).apply {
            addGetParameter("offset", offset)
            addGetParameter("scene", scene)
            addGetParameter("collection_id", collectionId)
            addGetParameter("num", pageSize.toString())
            setParser(parser)
            setRefresh(physicalRefresh)
        }.let { request ->
            HttpClient.executeAsync(request)
        }
    }

    override fun onRefresh(
        callback: RecyclerListViewWrapper.RefreshCallback<List<DynamicWatch>, List<DynamicWatch>>?,
        isPhysical: Boolean
    ) {
        refreshCallback = callback
        // In listener mode the page's current items are reported at once as a successful refresh.
        // Items that are not DynamicWatch are dropped, and a null item list is reported as null.
        if (listenerReady) {
            val hasMore = listener.hasMore()
            callback?.onRefreshResult(listener.getWatchItems()?.mapNotNull { it as? DynamicWatch }?.toMutableList(), true, hasMore)
            return
        }
        // Clearing the cursor makes a refresh always start from the first page.
        offset = null
        physicalRefresh = isPhysical
        val requestListener = object : ModelRequestListener<FocusData> {
            override fun onResponse(focusData: FocusData?) {
                // Without a callback the response is dropped, and neither offset nor hasMore is
                // updated.
                if (callback == null) return
                val hasMore: Boolean
                val watchItems: MutableList<DynamicWatch>?
                if (focusData != null) {
                    hasMore = focusData.more
                    // Feeds that are not BaseFocusFeed are dropped. A null feeds list is still
                    // reported as a success with a null list.
                    watchItems = focusData.feeds?.mapNotNull { it as? BaseFocusFeed }
                        ?.map { it.toDynamicWatch() }?.toMutableList()
                    callback.onRefreshResult(watchItems, true, hasMore)
                    offset = focusData.offset
                    this@DynamicCollectionVideosLoader.hasMore = hasMore
                } else {
                    // A null response body counts as a failure with no more pages, and the saved
                    // cursor stays as it was.
                    callback.onRefreshResult(null, false, false)
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                focusData: FocusData?
            ) {
                callback?.onRefreshResult(null, false, false)
            }

            // Does nothing; results are handled only in onResponse.
            override fun onAsyncResponse(focusData: FocusData?) {
            }
        }
        requestPage(offset, requestListener)
    }

    override fun onLoadMore(
        callback: RecyclerListViewWrapper.RefreshCallback<List<DynamicWatch>, List<DynamicWatch>>?,
    ) {
        refreshCallback = callback
        // In listener mode no page is requested here. The page loads more itself, and the items
        // come back through deliverItems.
        if (listenerReady) {
            listener.loadMore()
            return
        }
        val requestListener = object : ModelRequestListener<FocusData> {
            override fun onResponse(focusData: FocusData?) {
                if (callback == null) return
                val hasMore: Boolean
                val watchItems: MutableList<DynamicWatch>?
                if (focusData != null) {
                    hasMore = focusData.more
                    watchItems = focusData.feeds?.mapNotNull { it as? BaseFocusFeed }
                        ?.map { it.toDynamicWatch() }?.toMutableList()
                    callback.onLoadMoreResult(watchItems, true, hasMore)
                    offset = focusData.offset
                    this@DynamicCollectionVideosLoader.hasMore = hasMore
                } else {
                    callback.onLoadMoreResult(null, false, false)
                }
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                focusData: FocusData?
            ) {
                // A failure leaves offset and hasMore unchanged, so the next load-more asks for
                // the same page again.
                callback?.onLoadMoreResult(null, false, false)
            }

            override fun onAsyncResponse(focusData: FocusData?) {
            }
        }
        // Uses the offset saved from the last successful response. After a refresh this is the
        // cursor for the second page.
        requestPage(offset, requestListener)
    }

    /**
     * The full list goes out through onRefreshResult, not onLoadMoreResult. Items that are not
     * DynamicWatch are dropped. Nothing happens until onRefresh or onLoadMore has stored a
     * callback.
     */
    fun deliverItems(watchItems: List<WatchItem>, hasMore: Boolean) {
        val dynamicWatches = watchItems.mapNotNull { it as? DynamicWatch }.toMutableList()
        refreshCallback?.onRefreshResult(dynamicWatches, true, hasMore)
    }

    fun getOffset(): String? {
        return offset
    }

    fun getHasMore(): Boolean {
        return hasMore
    }

    /**
     * The value set here is overwritten by the next successful response.
     */
    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }
}
