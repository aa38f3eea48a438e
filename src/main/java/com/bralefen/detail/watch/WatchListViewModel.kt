/*
 * Holds the state of a swipeable watch list: the items as a StateFlow, the current position, a
 * status code and a shared audio-wave slot. Callers push whole lists through updateItems or
 * replaceItems, which also set the position, and replaceItems installs the WatchLoadMore source. A
 * collector started in init watches positionState and calls requestLoadMore once the position
 * nears the end of the list. requestLoadMore appends tagged, deduplicated results. Each of the
 * three position setters syncs the slot to the live id at the new position before emitting it.
 */
package com.bralefen.detail.watch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logMessage
import com.bralefen.bean.addSourceAndRankNumToFeed
import com.bralefen.detail.watch.live.AudioWaveRoomSessionSlot
import com.bralefen.detail.watch.load.WatchLoadMore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

class WatchListViewModel(
    val firstSource:String,
    val goBackPre: Boolean,
    app: Application,
) : AndroidViewModel(app) {
    private val application: Application = app

    /**
     * Holds the live id of the item at the current position; syncSlotToPosition updates it.
     */
    val audioWaveSlot = AudioWaveRoomSessionSlot()

    val itemsFlow = MutableStateFlow<List<WatchItem>>(emptyList())
    val positionState = MutableStateFlow(0)

    val statusState = MutableStateFlow(0)

    private var loadMoreJob:Job?  = null
    var loadMore: WatchLoadMore? = null
        private set

    /**
     * True only while a loader is set and reports isLoading; false when loadMore is null.
     */
    val canLoadMore: Boolean get() = loadMore?.isLoading ?: false

    var refreshing: Boolean = false
    var paused: Boolean = false
    var loadingMore: Boolean = false
    var refreshEnabled : Boolean = false
    var forceRefresh = false
    /**
     * Supplies versionId values, and each loaded item takes the next number.
     */
    var itemIdCounter = AtomicLong(0)
        private set

    val watchItems = mutableListOf<WatchItem>()

    companion object

    var entryType: String? = "click"
    private var watchFull = false
    var preloadEnabled = false


    init {
        viewModelScope.launch {
            positionState.collect{ index->
                val size = itemsFlow.value.size
                if(size == 0){
                    return@collect
                }
                // For example, with 20 items, positions 16 to 19 satisfy index > 15 and request
                // more. An empty list never triggers a load.
                if(index > size - 5) {
                    requestLoadMore()
                }
            }
        }
        watchFull = true
        preloadEnabled = true
    }

    /**
     * 把 shared session slot 同步为 position 处条目的 relateId
     * @param position 当前 position
     */
    private fun syncSlotToPosition(position: Int) {
        val item = itemsFlow.value.getOrNull(position)
        // Out-of-range positions and non-live items set the slot to null.
        val liveId = when (item) {
            is LiveWatch -> item.relateId
            is LiveDynamicWatch -> item.liveWatch.relateId
            else -> null
        }
        audioWaveSlot.setLiveId(liveId)
    }

    private fun List<WatchItem>.addSourceAndRankToList(
        firstSource: String
    ): List<WatchItem> {
        val liveList = this.filterIsInstance<LiveWatch>().mapNotNull {
            it.liveFeed
        }
        // Returns the receiver unchanged; only the feeds of LiveWatch items are passed for source
        // and rank tagging.
        liveList.addSourceAndRankNumToFeed(firstSource)
        return this
    }

    fun requestLoadMore() {
        // Without a loader nothing is requested.
        val loadMore = loadMore ?: return

        // Skips the call while an earlier request is still running, so one page is not appended
        // twice.
        if (loadMoreJob?.isActive == true) {
            return
        }
        loadMoreJob = viewModelScope.launch {
            val beforeSize = itemsFlow.value.size
            // Every LiveWatch and DynamicWatch item is restamped with a fresh id; isFullScreen is
            // the inverse of watchFull.
            val result = loadMore.loadMore().map { one ->
                when (one) {
                    is LiveWatch ->
                        one.copy(isFullScreen = !watchFull,
                            isRecommend = goBackPre,
                            versionId = itemIdCounter.getAndIncrement())

                    is DynamicWatch -> one.copy(
                        isFullScreen = !watchFull,
                        isLastItem = false,
                        versionId = itemIdCounter.getAndIncrement()
                    )

                    is LiveDynamicWatch -> {
                        // One id is shared by the wrapper and both of its inner items.
                        val versionId = itemIdCounter.getAndIncrement()
                        one.copy(
                            versionId = versionId,
                            liveWatch = one.liveWatch.copy(versionId = versionId),
                            dynamicWatch = one.dynamicWatch.copy(versionId = versionId)
                        )
                    }
                    else -> one
                }
            }
            // When nothing comes back and no pages remain, the current list is appended to itself,
            // so entries repeat with their existing versionIds.
            if (result.isEmpty() && !loadMore.hasMore) {
                // no more data
                itemsFlow.update { current ->
                    current + current
                }
                if (canLoadMore) {
                    watchItems.addAll(watchItems.toList())
                }
            } else {
                // distinctBy keeps the first item for each key, so existing entries win over
                // reloaded duplicates.
                itemsFlow.update { current ->
                    (current + result).distinctBy { getDedupKey(it) }.addSourceAndRankToList(firstSource)
                }
                if (canLoadMore) {
                    watchItems.addAll(result)
                }
            }
            logMessage("WatchList","requestLoadMore result size:${result.size},beforeSize:${beforeSize},currentSize:${itemsFlow.value.size}")
        }
    }


    fun updateItems(newList: List<WatchItem>, position: Int) {
        itemsFlow.update {
            newList
        }
        syncSlotToPosition(position)
        positionState.update {
            position
        }
    }

    fun hasMoreData():Boolean {
        return loadMore?.hasMore ?: false
    }

    fun replaceItems(list:List<WatchItem>, preferVersion:Int,loadMore: WatchLoadMore?){
        itemsFlow.update {
            list
        }
        // preferVersion serves as a list index here, just as position does in updateItems.
        syncSlotToPosition(preferVersion)
        positionState.update {
            preferVersion
        }
        // A null loader turns requestLoadMore into a no-op and makes hasMoreData return false.
        this.loadMore = loadMore
    }

    fun updateWatchFull(watchFull: Boolean) {
        this.watchFull = watchFull
    }

    fun updatePosition(position: Int) {
        // 先同步 slot，再发 positionState flow
        syncSlotToPosition(position)
        positionState.update {
            position
        }
    }

    fun setStatusState(state: Int) {
        statusState.update {
            state
        }
    }
}
