/*
 * Loads a paged watch history for a RefreshCallback. Each load reads one page of locally stored
 * watched entries from WatchedDynamicManager, joins their relate ids into a comma-separated
 * string, and fetches the matching feeds from the network. refresh and loadMore share the page
 * counter and the dynamics list, and the mutex lets only one of them run at a time. refresh resets
 * to the first page, while loadMore moves to the next page only after a successful request.
 * requestDynamics turns the listener-based HTTP call into a suspend function, and results reach
 * the callback on the main thread.
 */
package com.bralefen.profile.watchhistory.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.feed.FocusData
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.watchhistory.helper.WatchedDynamicBean
import com.bralefen.profile.watchhistory.helper.WatchedDynamicManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MyWatchedDynamicViewModel(application: Application) :
    AndroidViewModel(application) {

    private val tag = "MyWatchedDynamicViewModel"

    /**
     * Index of the next local page to read: refresh leaves it at 1, and each successful loadMore
     * adds one.
     */
    private var page = 0

    /**
     * Entries of the page read last; each load clears and refills it while holding the mutex.
     */
    private val dynamics = ArrayList<WatchedDynamicBean>()

    private val mutex = Mutex()


    /**
     * Requests the feeds for the given comma-separated relate ids; resumes with null on failure.
     */
    private suspend fun requestDynamics(relateIds: String): FocusData? {
        // Suspends until onResponse or onFailure resumes it, since onAsyncResponse resumes
        // nothing; the isActive checks skip resuming after cancellation.
        return suspendCancellableCoroutine<FocusData?> { cont ->
            val listener = object : ModelRequestListener<FocusData> {
                override fun onAsyncResponse(bean: FocusData) {

                }

                override fun onFailure(e: HttpError, errno: Int, msg: String, response: FocusData?) {
                    if (cont.isActive) {
                        cont.resumeWith(Result.success(null))
                    }
                }

                override fun onResponse(response: FocusData?) {
                    if (cont.isActive) {
                        cont.resumeWith(Result.success(response))
                    }
                }

            }
            val request = ModelAdapterRequest(
                HttpConstant.MAP.FEEDS_BY_RELATE_IDS,
                listener,
                getParser()
            )
            // Passes the joined ids as one query value, for example "5,8,9".
            request.addGetParameter("relateids", relateIds)
            HttpClient.executeAsync(request)
        }
    }

    /**
     * For beans with relate ids 5, 8 and 9 this yields "5,8,9", and an empty list yields an empty
     * string.
     */
    private fun joinRelateIds(list: List<WatchedDynamicBean>): String {
        val stringBuilder = StringBuilder()
        if (list.isNotEmpty()) {
            var index = 0
            val size = list.size
            while (index < size) {
                val watchedDynamicBean: WatchedDynamicBean = list[index]
                if (index == 0) {
                    stringBuilder.append(watchedDynamicBean.relateid)
                } else {
                    stringBuilder.append("," + watchedDynamicBean.relateid)
                }
                index++
            }
        }

        return stringBuilder.toString()
    }

    private fun loadLocalDynamics(): ArrayList<WatchedDynamicBean> {
        // Reads the local page at the current page index.
        return WatchedDynamicManager.getInstance().getDynamicsByPage(page) as ArrayList<WatchedDynamicBean>
    }

    /**
     * 加载分页数据
     */
    fun loadMore(loadCallback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
        viewModelScope.launch(Dispatchers.IO) { mutex.withLock {
            dynamics.clear()
            dynamics.addAll(loadLocalDynamics())
            // A page of 40 or more local entries is taken to mean more pages exist, so 39 entries
            // give false.
            val hasMore = dynamics.size >= 40
            val relateIds = joinRelateIds(dynamics)
            // Null means the request failed.
            val data = requestDynamics(relateIds)
            // Advances only when the request succeeded.
            if (data != null) page++
            withContext(Dispatchers.Main) {
                if (data == null) {
                    // A failure reports no data and no further pages, and leaves page unchanged so
                    // a retry reads the same local page.
                    loadCallback.onLoadMoreResult(null, false, false)
                } else {
                    loadCallback.onLoadMoreResult(data, true, hasMore)
                }
            }
        } }
    }

    /**
     * 加载最新数据
     */
    fun refresh(

        loadCallback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>?,
        onEmptyStateChanged: (Boolean) -> Unit,
    ) {
        // Reset under the lock so a refresh always reads the first local page, whatever loadMore
        // reached.
        viewModelScope.launch(Dispatchers.IO) { mutex.withLock {
            page = 0
            dynamics.clear()
            dynamics.addAll(loadLocalDynamics())
            val hasMore = dynamics.size >= 40
            val relateIds = joinRelateIds(dynamics)
            // Moves page to 1 whether or not the request below succeeds.
            page++
            withContext(Dispatchers.Main) {
                // An empty id string means there are no local entries, so the empty state is set
                // before the request runs.
                onEmptyStateChanged(TextUtils.isEmpty(relateIds))
                val data = requestDynamics(relateIds)
                if (data == null) {
                    loadCallback?.onRefreshResult(null, false, false)
                } else {
                    loadCallback?.onRefreshResult(data, true, hasMore)
                }
            }
        } }
    }


}
