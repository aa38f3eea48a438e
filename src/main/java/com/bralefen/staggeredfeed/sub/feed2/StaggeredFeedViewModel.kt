/*
 * Holds the paged list for one feed category of a staggered feed screen, fetching pages through a
 * hot-feed use case and publishing the results as events. refresh and loadMore both pass
 * successful results through applyResult. applyResult replaces or extends feeds and updates the
 * offset and hasMore state that later requests and snapshot read. Successes are emitted to
 * pageFlow and failures to failureFlow, from viewModelScope. snapshot and restore copy that state
 * out and back in, while prepareData and getCachedRestore build a StaggeredRestore without
 * touching it.
 */
package com.bralefen.staggeredfeed.sub.feed2

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.addSourceAndRankNumToFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.env.AppEnvLite
import com.bralefen.home.channels.hot.CachedHotFeedServiceImpl2
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.home.channels.hot.HotFeedServiceImpl2
import com.bralefen.home.channels.hot.HotFeedUseCase
import com.bralefen.home.channels.hot.HotItem
import com.bralefen.home.channels.hot.HotResultWithHotItem
import com.bralefen.home.channels.hot.buildHotResult
import com.bralefen.home.channels.hot.toServiceParams
import com.bralefen.kotlin.map
import com.bralefen.main.feed.rlw.PageFailure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.staggeredfeed.FeedCategory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.BufferOverflow

class StaggeredFeedViewModel(
    val feedCategory: FeedCategory,
    private val useCaseSource: String,
    private val useCaseSecondSource: String,
    app: Application
) : AndroidViewModel(app) {
    private val useCase = HotFeedUseCase(HotFeedServiceImpl2)

    /**
     * With replay 0, an emission made while nobody collects is lost. With collectors, up to 10
     * pending items are buffered before emit suspends.
     */
    val pageFlow = MutableSharedFlow<PageList<HotItem>>(0, 10, BufferOverflow.SUSPEND)
    val failureFlow = MutableSharedFlow<PageFailure>(0, 10, BufferOverflow.SUSPEND)

    /**
     * Cursor from the last applied page or restore; a null result offset is stored as an empty
     * string. loadMore and buildPageParams send it back.
     */
    private var offset = ""
    private var hasMore = false
    var feeds: List<BaseFeed> = emptyList()
        private set

    private fun applyResult(result: HotResultWithHotItem, isRefresh: Boolean) {
        offset = result.offset ?: ""
        hasMore = result.more
        // A refresh replaces the list and an append extends it, e.g. holding 20 feeds and
        // receiving 10 gives 30.
        feeds = if (isRefresh) result.feeds else feeds + result.feeds
        // Runs over the whole list, so feeds from earlier pages are passed through again on every
        // page.
        addSourceAndRankNum(feeds)
    }

    private fun addSourceAndRankNum(feeds: List<BaseFeed>) {
        feeds.addSourceAndRankNumToFeed(useCaseSource, useCaseSecondSource)
    }

    // Appends the topic feeds of the first carousel, if any, to the current feeds
    private fun mergeTopicFeeds(): List<BaseFeed> {
        // Only the first TopCarouselFeed counts, e.g. 5 feeds whose carousel holds 3 topic feeds
        // give a list of 8; the stored feeds are not changed.
        return feeds.firstOrNull { it is TopCarouselFeed }
            ?.let { it as TopCarouselFeed }
            ?.topicFeeds
            ?.let { feeds + it }
            ?: feeds
    }

    fun refresh(isAuto: Boolean) {
        StringBuilder().append("refresh() called with: isAuto = ").append(isAuto)
        val params = HotFeedParams(
            feedCategory.requestTag,
            feedCategory.type.orEmpty(),
            isAuto = isAuto
        )
        // map only transforms the success side, so failures reach fold unchanged.
        useCase.execute(params) { either ->
            either.map { hotResult ->
                buildHotResult("", hotResult, feedCategory.ignoreLocations)
            }.fold({ failure ->
                StringBuilder().append("loadFailre:").append(failure)
                // The callback cannot suspend, so the emit is launched as a coroutine that ends if
                // the ViewModel is cleared.
                viewModelScope.launch {
                    failureFlow.emit(PageFailure(PageListType.REFRESH, failure))
                }
            }, { loadResult ->
                val items = loadResult.hotItems
                StringBuilder().append("loadSuccess:").append(items.size)
                // feeds is updated before the emit is launched, so a collector that reads feeds
                // after receiving the page sees the new list.
                applyResult(loadResult, true)
                viewModelScope.launch {
                    pageFlow.emit(PageList(loadResult.hotItems, loadResult.more, PageListType.REFRESH))
                }
            })
        }
    }

    /**
     * Sends the stored offset and the feeds merged with carousel topics. It does not check hasMore
     * itself.
     */
    fun loadMore() {
        val params = HotFeedParams(
            feedCategory.requestTag,
            feedCategory.type.orEmpty(),
            offset,
            currentFeeds = mergeTopicFeeds(),
            isAuto = false
        )
        useCase.execute(params) { either ->
            either.map { hotResult ->
                buildHotResult("", hotResult, feedCategory.ignoreLocations)
            }.fold({ failure ->
                viewModelScope.launch {
                    failureFlow.emit(PageFailure(PageListType.APPEND, failure))
                }
            }, { loadResult ->
                applyResult(loadResult, false)
                viewModelScope.launch {
                    pageFlow.emit(PageList(loadResult.hotItems, loadResult.more, PageListType.APPEND))
                }
            })
        }
    }

    /**
     * The snapshot refers to the current list instance; later pages assign a new list rather than
     * altering this one.
     */
    fun snapshot() = StaggeredRestore(
        indexer = offset,
        hasMore = hasMore,
        feeds = feeds
    )

    fun restore(restore: StaggeredRestore) {
        StringBuilder().append("restore() called with: restore = ").append(restore)
        offset = restore.indexer
        hasMore = restore.hasMore
        feeds = restore.feeds
        // The restored list gets source and rank tags, just as fetched pages do in applyResult.
        addSourceAndRankNum(feeds)
    }

    /**
     * Same fields as loadMore's request, except that isAuto keeps the HotFeedParams default.
     */
    fun buildPageParams(): HotFeedParams {
        return HotFeedParams(
            feedCategory.requestTag,
            feedCategory.type.orEmpty(),
            offset,
            currentFeeds = mergeTopicFeeds()
        )
    }

    fun getFeedAt(index: Int): BaseFeed? {
        return feeds.getOrNull(index)
    }

    fun isEmpty() = feeds.isEmpty()

    fun removeFeedAt(position: Int) {
        // Works on a copy and then swaps it in, so a list already handed out by snapshot keeps its
        // items.
        val mutableFeeds = feeds.toMutableList()
        if (mutableFeeds.isEmpty()) return
        // An index outside the list makes removeAt throw.
        mutableFeeds.removeAt(position)
        feeds = mutableFeeds
    }

    suspend fun prepareData(): StaggeredRestore? {
        val params = HotFeedParams(
            feedCategory.requestTag,
            feedCategory.type.orEmpty(),
            isAuto = false
        )
        // Suspends until the use case calls back. A failure resumes with null, and neither outcome
        // changes offset, hasMore or feeds.
        return suspendCancellableCoroutine { continuation ->
            useCase.execute(params) { either ->
                either.map {
                    buildHotResult("", it, feedCategory.ignoreLocations)
                }.fold({ failure ->
                    if (continuation.isActive) {
                        continuation.resume(null)
                    }
                }, { loadResult ->
                    if (continuation.isActive) {
                        continuation.resume(
                            StaggeredRestore(
                                indexer = loadResult.offset.orEmpty(),
                                hasMore = loadResult.more,
                                feeds = loadResult.feeds
                            )
                        )
                    }
                })
            }
        }
    }

    // Cached first page, only read while the environment value is empty
    fun getCachedRestore(): StaggeredRestore? {
        // When the user id is non-empty, no cache lookup is made and null is returned.
        if (TextUtils.isEmpty(AppEnvLite.getUserId())) {
            return CachedHotFeedServiceImpl2.getCachedFeed(
                HotFeedParams(
                    feedCategory.requestTag,
                    feedCategory.type.orEmpty()
                ).toServiceParams()
            )?.let {
                // The cached offset, more flag and feeds map by position onto indexer, hasMore and
                // feeds.
                StaggeredRestore(
                    it.offset,
                    it.more,
                    it.feeds
                )
            }
        } else {
            return null
        }
    }

    companion object
}
