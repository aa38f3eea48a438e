/*
 * Loads a paged topic feed and puts a topic header card in front of it on a refresh, then delivers
 * each page to a RecyclerListViewWrapper callback on the main thread. refresh4 and loadMore both
 * go through combineData, which runs the topic detail request and the feed request at the same
 * time on an IO scope. Each call waits for the job launched by the previous call, so pages arrive
 * in order and share one offset cursor. The topic title and post status are exposed through two
 * state flows.
 */
package com.bralefen.main.exploretag.topic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bralefen.bean.EmptyFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.FocusData
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.focus.newui.NewRequestUtil
import com.bralefen.utils.LivingLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.coroutines.resume

class HjSelectedTopicViewModel(app: Application) : AndroidViewModel(app) {
    private var loading = false
    private val tag = "HjSelectedTopicViewModel"
    private val pageSize = 40
    private val headRefreshType = "head_refresh"
    private val footRefreshType = "foot_refresh"
    var topicState = MutableStateFlow("")
        private set
    var loadingState = MutableStateFlow(false)
        private set
    /**
     * Paging cursor passed to the feed request: cleared on a head refresh and replaced after each
     * page with the returned offset, or "0" when there is none.
     */
    var offset: String = ""
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The most recent combineData job; the next call joins it before it starts, so two loads never
     * change offset at the same time.
     */
    private var lastJob: Job? = null
    fun isLoading() = loading

    override fun onCleared() {
        // Cancels any load still running, so no callback fires after the ViewModel is cleared.
        scope.cancel()
        super.onCleared()
    }

    fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>, topic: String) {
        combineData(callback, topic, footRefreshType)
    }

    private fun combineData(
        callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>, topic: String, type: String
    ) {
        try {
            val previous = lastJob
            lastJob = scope.launch {
                // Waits for the earlier load to finish so this one reads the offset that load
                // stored.
                previous?.join()
                val async = async {
                    requestSelectedTopic(topic)
                }
                // The topic request was already started with the topic alone, so clearing offset
                // here only affects the feed request below.
                if (type == headRefreshType) {
                    offset = ""
                }
                val async1 = async {
                    NewRequestUtil.getNewFeed(pageSize, offset, "topic", topic)
                }
                // Fall back to a placeholder topic header when the detail request fails
                val await = async.await() ?: SelectedTopic(topic, "", -1, "", "精选话题", "", false)
                val newFeed = async1.await()
                // The header card copies the feed total and is given type 9003 so the list can
                // show it as the topic header.
                val selectedTopic = await.copy(total = newFeed?.total ?: "").apply {
                    this.type = 9003
                }

                topicState.update {
                    await.title ?: ""
                }
                loadingState.update {
                    // A null postStatus counts as false.
                    await.postStatus == true
                }

                val newFeeds = newFeed?.feeds

                if (type == headRefreshType) {
                    newFeeds?.add(0, selectedTopic as BaseFeed)
                    // A refresh that returns no feed items leaves only the header, for example
                    // [header] of size 1, so a 200x200 EmptyFeed is added to make [header, empty].
                    if (newFeeds?.size == 1) {
                        newFeeds?.add(1, EmptyFeed().apply {
                            width = 200
                            height = 200
                        })
                    }
                }
                offset = newFeed?.offset ?: "0"
                // Callbacks run on the main thread: the refresh result for a head refresh, the
                // load-more result otherwise.
                withContext(Dispatchers.Main) {
                    val allData = newFeeds?.forEach {
                        LivingLog.e(tag, "combineData()::  type = ${it.type}")
                    }
                    LivingLog.e(tag, "combineData()::  allData = $allData , type = $type")
                    if (type == headRefreshType) {
                        callback.onRefreshResult(newFeed, true, newFeed?.more ?: false)
                    } else {
                        callback.onLoadMoreResult(newFeed, true, newFeed?.more ?: false)
                    }
                }
            }
        } catch (e: Exception) {
            if (type == headRefreshType) {
                callback.onRefreshResult(null, false, false)
            } else {
                callback.onLoadMoreResult(null, false, false)
            }
        }

    }

    fun refresh4(
        callback: RecyclerListViewWrapper.RefreshCallback<FocusData, FocusData>, topic: String
    ) {
        LivingLog.e(tag, "refresh() called with: $offset")
        combineData(callback, topic, headRefreshType)
    }

    /**
     * Wraps the callback-based service call in a coroutine: fold's first branch resumes with null,
     * its second with the topic, and the isActive checks stop a resume after cancellation.
     */
    private suspend fun requestSelectedTopic(topic: String) = suspendCancellableCoroutine<SelectedTopic?> { cont ->
        SelectedTopicService.request(TopicParam(topic), onResult = {
            it.fold({
                if (cont.isActive) {
                    cont.resume(null)
                }
            }, {
                if (cont.isActive) {
                    cont.resume(it)
                }
            })
        })

    }
}
