/*
 * Loads and pages one feed category through a use case, keeping the cursor, the has-more flag and
 * the accumulated feeds as shared state. prepareData suspends for a first refresh and returns a
 * snapshot of that state. refresh and loadMore run the use case with callbacks, apply a successful
 * result, then emit a page on pageFlow or a failure on failureFlow inside viewModelScope. restore
 * and toRestore move the same state in and out without a request, and each successful load or
 * restore re-tags the whole list with source and rank.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logMessage
import com.bralefen.bean.addSourceAndRankNumToFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotFeedResult
import com.bralefen.home.channels.hot.HotFeedUseCase
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.home.channels.hot.HotResultWithHotItem
import com.bralefen.home.channels.hot.buildHotResult
import com.bralefen.home.channels.hot.HotSubFeedServiceImpl
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.staggeredfeed.FeedCategory
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class GameChatRoomFeedListViewModel(
    val feedCategory: FeedCategory,
    private val useCaseSource: String,
    private val useCaseSecondSource: String,
    app: Application,
    private val chatRoomFeedUseCase: UseCase<HotFeedResult, HotFeedParams>,
) : AndroidViewModel(app) {
    companion object {}

    /**
     * Builds the default use case backed by HotSubFeedServiceImpl, so callers only supply
     * category, sources and application.
     */
    constructor(
        feedCategory: FeedCategory,
        useCaseSource: String,
        useCaseSecondSource: String,
        app: Application,
    ) : this(feedCategory, useCaseSource, useCaseSecondSource, app, HotFeedUseCase(HotSubFeedServiceImpl))

    /**
     * No replay is kept, so a page emitted with no collector is not redelivered. The 10-slot extra
     * buffer lets emits finish without waiting on a slow collector, and emit suspends rather than
     * drops once the buffer is full.
     */
    val pageFlow = MutableSharedFlow<PageList<HotItem>>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.SUSPEND
    )
    val failureFlow = MutableSharedFlow<PageFailure>(
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.SUSPEND
    )

    /**
     * Turns true after the first successful result or a restore, and nothing here sets it back to
     * false.
     */
    val isLoaded: Boolean
        get() = hasLoaded
    val isEmpty: Boolean
        get() = feeds.isEmpty()

    /**
     * Offset sent with the next page request; a null offset from a result is stored as an empty
     * string.
     */
    private var cursor: String = ""

    private var hasMore = false
    private var hasLoaded: Boolean = false

    var feeds : List<BaseFeed> = listOf()
        private set

    fun getFeed(index: Int): BaseFeed? = feeds.getOrNull(index)

    // Current feeds plus the topic feeds of the first carousel feed, if any.
    private fun getFeedsWithTopics(): List<BaseFeed> {
        // Only the first TopCarouselFeed counts. For example, 5 feeds whose carousel holds 2 topic
        // feeds give 7 entries, and null topic feeds leave the list unchanged.
        val firstFeed = feeds.find { it is TopCarouselFeed }
        if (firstFeed != null) {
            val topicFeeds = (firstFeed as TopCarouselFeed).topicFeeds
            if (topicFeeds != null) {
                return feeds + topicFeeds
            }
        }
        return feeds
    }

    /**
     * A refresh replaces the list, while an append concatenates it: 20 existing feeds plus 10 new
     * ones give 30. Re-tagging then runs over the full list, including feeds tagged before.
     */
    private fun applyResult(result: HotResultWithHotItem, isRefresh: Boolean) {
        cursor = result.offset ?: ""
        hasMore = result.more
        hasLoaded = true
        feeds = if (isRefresh) {
            result.feeds
        } else {
            feeds + result.feeds
        }
        attachSourceAndRank(feeds)
    }

    private fun attachSourceAndRank(list: List<BaseFeed>) {
        list.addSourceAndRankNumToFeed(useCaseSource, useCaseSecondSource)
    }

    private fun logFailure(stage: String, failure: Failure) {
        logMessage("GameChatRoomFeedListViewModel", "chat room feed $stage failed: ${failure::class.java.simpleName}")
    }

    /**
     * Performs a non-auto first load from no offset. The continuation resumes with null on
     * failure, or with the snapshot taken after the result is applied on success. The callback
     * acts only while both this coroutine and viewModelScope are active.
     */
    suspend fun prepareData(): GameChatRoomFeedListRestore? = suspendCancellableCoroutine { coroutine ->
        val useCase = chatRoomFeedUseCase
        val params = HotFeedParams(
            tag = feedCategory.requestTag,
            type = feedCategory.type ?: "",
            isAuto = false,
        )
        useCase.execute(params) { r ->
            if (coroutine.isActive && viewModelScope.isActive) {
                r.map {
                    buildHotResult("", it, feedCategory.ignoreLocations)
                }.fold({
                    logFailure("prepare", it)
                    if (coroutine.isActive) {
                        coroutine.resume(null)
                    }
                }) {
                    applyResult(it, true)
                    if (coroutine.isActive) {
                        coroutine.resume(toRestore())
                    }
                }
            }
        }
    }

    fun refresh(isAuto: Boolean) {
        val params = HotFeedParams(
            tag = feedCategory.requestTag,
            type = feedCategory.type ?: "",
            isAuto = isAuto,
        )
        // State is applied before the emit is launched, so collectors reading feeds already see
        // the new list.
        chatRoomFeedUseCase.execute(params) {
            if (!viewModelScope.isActive) {
                return@execute
            }
            it.map {
                buildHotResult("", it, feedCategory.ignoreLocations)
            }.fold({
                // A failed refresh leaves the cursor, flags and feeds as they were.
                logFailure("refresh", it)
                viewModelScope.launch {
                    failureFlow.emit(PageFailure(PageListType.REFRESH, it))
                }
            }) {
                applyResult(it, true)
                viewModelScope.launch {
                    pageFlow.emit(PageList(it.hotItems, it.more, PageListType.REFRESH))
                }
            }
        }
    }

    /**
     * Restores paging state without a request, so a later loadMore continues from the saved
     * offset.
     */
    fun restore(restore: GameChatRoomFeedListRestore) {
        cursor = restore.offset
        hasMore = restore.more
        feeds = restore.feeds
        hasLoaded = true
        attachSourceAndRank(feeds)
    }

    /**
     * Builds the same request loadMore sends, minus the explicit isAuto, without executing it.
     */
    fun buildRequestParams(): HotFeedParams {
        return HotFeedParams(
            tag = feedCategory.requestTag,
            type = feedCategory.type ?: "",
            offset = cursor,
            currentFeeds = getFeedsWithTopics(),
        )
    }

    fun toRestore(): GameChatRoomFeedListRestore {
        return GameChatRoomFeedListRestore(
            offset = cursor,
            more = hasMore,
            feeds = feeds,
        )
    }

    /**
     * Sends the current cursor plus the feeds and carousel topics already shown, so the next page
     * follows on from the present list.
     */
    fun loadMore() {
        val useCase = chatRoomFeedUseCase
        val params = HotFeedParams(
            tag =  feedCategory.requestTag,
            type = feedCategory.type ?: "",
            offset = cursor,
            currentFeeds = getFeedsWithTopics(),
            isAuto = false
        )
        useCase.execute(params) {
            if (!viewModelScope.isActive) return@execute
            it.map {
                buildHotResult("", it, feedCategory.ignoreLocations)
            }.fold({
                // A failed append is reported as APPEND and keeps the existing feeds and cursor.
                logFailure("append", it)
                viewModelScope.launch {
                    failureFlow.emit(PageFailure(PageListType.APPEND, it))
                }
            }) {
                applyResult(it, false)
                viewModelScope.launch {
                    pageFlow.emit(PageList(it.hotItems, it.more, PageListType.APPEND))
                }
            }
        }
    }
}
