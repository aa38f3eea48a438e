/*
 * Pages through the user's favorites feed. Each HTTP callback request is wrapped as a suspending
 * call that yields the parsed FocusData, or null on failure. refresh() requests with an empty
 * offset, while loadMore() continues from the stored offset. The server's offset is stored for the
 * next page, with "false" marking that no pages remain. A mutex runs the two one at a time, and
 * results are delivered to the callback on the main thread.
 */
package com.bralefen.profile.watchhistory.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MyLikeDynamicViewModel(application: Application) : AndroidViewModel(application) {
    private val tag = "MyLikeDynamicViewModel"

    private val mutex = Mutex()

    private var feeds: List<BaseFeed> = emptyList()
    fun getOffset(): String = _offset

    fun setOffset(offset: String) {
        _offset = offset
    }

    private var _offset: String = ""

    /**
     * Suspends until the listener fires. onResponse resumes with the response and onFailure
     * resumes with null. The isActive checks stop a resume after the coroutine was cancelled.
     */
    private suspend fun getMyLikeDynamic(offset: String): FocusData? {
        return suspendCancellableCoroutine { con ->
            val modelRequestListener: ModelRequestListener<FocusData> = object : ModelRequestListener<FocusData> {
                override fun onAsyncResponse(bean: FocusData) {
                }

                override fun onFailure(e: HttpError, errno: Int, msg: String, response: FocusData?) {
                    if (con.isActive) {
                        con.resume(null)
                    }
                }

                override fun onResponse(response: FocusData?) {
                    if (con.isActive) {
                        con.resume(response)
                    }
                }
            }
            val h: String = HttpConstant.HOST
            val url = "https://$h/favorite/myFavorites"
            val httpRequest = ModelAdapterRequest(url, modelRequestListener, parser)
            // An empty offset sends no offset parameter; the request then gets the first page.
            if (!TextUtils.isEmpty(offset)) {
                httpRequest.addGetParameter("offset", offset)
            }
            HttpClient.executeAsync(httpRequest)
        }
    }
    fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
        // The lock is held across the network call and the main-thread callback, so a refresh
        // issued during a running loadMore waits and then overwrites the offset.
        viewModelScope.launch(Dispatchers.Default) { mutex.withLock {
            val p = getMyLikeDynamic(getOffset())
            // "false" marks that there are no further pages; a failed request keeps the current
            // offset, so the next loadMore requests the same page again.
            p?.let { setOffset(it.offset ?: "false") }
            withContext(Dispatchers.Main) {
                if (p == null) {
                    callback.onLoadMoreResult(p, false, false)
                } else {
                    // The third argument is true whenever the response offset is anything other
                    // than "false".
                    callback.onLoadMoreResult(p, true, p.offset != "false")
                }
            }
        } }
    }

    fun refresh(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>) {
        viewModelScope.launch(Dispatchers.Default) { mutex.withLock {
            val p = getMyLikeDynamic("")
            // Unlike loadMore, a failed refresh stores "false" as the offset.
            setOffset(p?.offset ?: "false")
            withContext(Dispatchers.Main) {
                if (p == null) {
                    callback.onRefreshResult(p, false, false)

                } else {
                    callback.onRefreshResult(p, true, p.offset != "false")

                }
            }
        } }

    }
}

/**
 * A single parser, created on first use, is shared by every request from every instance.
 */
private val parser:  FocusData.FocusDataParser by lazy {
    FocusData.FocusDataParser()
}
