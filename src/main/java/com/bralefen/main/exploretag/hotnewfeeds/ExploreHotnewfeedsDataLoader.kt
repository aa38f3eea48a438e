/*
 * Loads the hot feed list page by page for a recycler list wrapper. Refresh and load-more both go
 * through combineData, which calls getFeeds on an IO coroutine. getFeeds calls fetchPage, which
 * turns the callback-based requestPage into a suspend call. The offset cursor and hasMore change
 * only when a page arrives. The feeds list gathers pages and can be saved or restored with
 * StaggeredRestore.
 */
package com.bralefen.main.exploretag.hotnewfeeds

import android.text.TextUtils
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.bean.feed.IParser
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.PreferenceManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.awaitHttpResult
import com.bralefen.staggeredfeed.sub.feed2.StaggeredRestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExploreHotnewfeedsDataLoader : RecyclerListViewWrapper.RefreshListener<FocusData, FocusData> {


     companion object
    /**
     * Cursor sent as the "offset" parameter; null asks for the first page.
     */
    var offset: String? = null
        private set

    private var hasMore = false

    /**
     * Set by onRefresh so that a failed refresh can put the old cursor back.
     */
    private var offsetBeforeRefresh: String? = null

    private val tag = "ExploreHotnewfeedsDataLoader"

    private var parser: IParser<FocusData> = FocusData.FocusDataParser()

    private val feeds = mutableListOf<BaseFeed>()

    var scene: String? = "hot"
        private set
    /**
     * Joins the non-empty relateid values with commas and drops the trailing comma, so ids "a",
     * "", "b" are saved as "a,b". A null or empty response saves nothing.
     */
    private fun saveRelateIds(response: FocusData?) {
        val tmpFeeds = response?.feeds
        if (tmpFeeds != null && tmpFeeds.size > 0) {
            val sbuilder = StringBuffer()
            for (feed in tmpFeeds) {
                if (!TextUtils.isEmpty(feed.relateid)) {
                    sbuilder.append(feed.relateid)
                    sbuilder.append(",")
                }
            }
            if (sbuilder.length > 0) {
                sbuilder.deleteCharAt(sbuilder.length - 1)
            }
            PreferenceManager.saveRelateIds(sbuilder.toString())
        }

    }

    fun combineData(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>?, type: String) {
        // Each call starts a new scope on Dispatchers.IO with a SupervisorJob, not tied to any
        // caller lifecycle.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            val deferred2 =
                async {
                    this@ExploreHotnewfeedsDataLoader.getFeeds()
                }
            val result: FocusData? = deferred2.await()

            // A successful head refresh drops the old feeds first, so only the new page stays.
            if (type == "head_refresh") {
                // On failure the cursor goes back to the value saved before the refresh, so a
                // later load-more continues where the old list ended.
                if (result != null) feeds.clear() else offset = offsetBeforeRefresh
            }
            feeds.addAll(result?.feeds ?: emptyList())
            saveRelateIds(result)
            withContext(Dispatchers.Main) {
                // A failed request reports no more pages.
                val more = result?.more ?: false
                if (type == "head_refresh") {
                    // Success is judged only by a non-null result; a failure passes null.
                    callback?.onRefreshResult(result, result != null, more)
                } else {
                    callback?.onLoadMoreResult(result, result != null, more)
                }

            }
        }
    }

    /**
     * Suspends until requestPage calls its completion lambda. Failure yields null. The arguments
     * are passed to requestPage in (offset, scene) order.
     */
    suspend fun fetchPage(scene: String? , offset:String?): FocusData? = awaitHttpResult { complete ->
        requestPage(offset , scene) { result ->
            complete(result)
        }
    }


    /**
     * Advances offset and hasMore only on success; after a failure both keep their earlier values.
     */
    suspend fun getFeeds(): FocusData? {

        val data = fetchPage(scene, offset)
        if(data != null){
            this@ExploreHotnewfeedsDataLoader.offset = data?.offset
            this.hasMore = data?.more ?: false
        }

        return data
    }


    val isMore: Boolean
        get() = hasMore

    override fun onRefresh(
        callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>,
        isAuto: Boolean
    ) {
        // Save the cursor before clearing it. Clearing makes the request start from the first
        // page, and the saved value lets combineData undo this if the request fails.
        offsetBeforeRefresh = offset
        offset = null
        combineData(callback, "head_refresh")
    }




    /**
     * Builds a request to the hot-feeds endpoint with offset, scene and num as query parameters,
     * and attaches the parser for the response.
     */
    fun buildRequest(
        offset: String?, num: Int,
        scene: String?,
        parser: IParser<FocusData>?
    ): ModelAdapterRequest<FocusData> {
        val request: ModelAdapterRequest<FocusData> = ModelAdapterRequest(
            0,
            HttpConstant.FEED.HOT_NEW_FEEDS
        )
        request.addGetParameter("offset", offset)
        request.addGetParameter("scene", scene)
        request.addGetParameter("num", num.toString())
        request.setParser(parser)
        return request
    }

    private fun requestPage(offset: String?,
                          scene: String?,
                          complete: (FocusData?) -> Unit): HttpTask {
        // Each page asks for 30 items.
        val request = buildRequest(offset, 30, scene, this.parser)
        request.setListener(object : ModelRequestListener<FocusData> {
            // Only onResponse and onFailure complete the request; this callback does nothing.
            override fun onAsyncResponse(bean: FocusData) {}
            override fun onFailure(
                e: HttpError,
                errno: Int,
                msg: String,
                response: FocusData?
            ) {
                complete.invoke(null)
            }

            override fun onResponse(response: FocusData?) {
                complete.invoke(response)

            }
        })

       return  HttpClient.executeAsync(request)
    }

    /**
     * A null offset is stored as an empty string.
     */
    fun createRestore(): StaggeredRestore {
        return StaggeredRestore(offset ?: "", hasMore, feeds)
    }

    fun isFeedsEmpty() = feeds.isEmpty()

    /**
     * Reverses createRestore: the snapshot's indexer becomes the offset, and its feeds replace the
     * current list.
     */
    fun restoreState(restore: StaggeredRestore) {
        feeds.clear()
        feeds.addAll(restore.feeds)
        offset = restore.indexer
        hasMore = restore.hasMore
    }

    /**
     * Keeps the current offset, so the next page follows the last one loaded.
     */
    override fun onLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
        this.combineData(callback, "foot_refresh")
    }
}
