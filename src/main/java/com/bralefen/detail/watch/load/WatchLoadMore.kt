/*
 * Defines the paging contract used by the watch screen and restores a pager from a saved Bundle by
 * reading its type tag. Each implementation's saveState writes KEY_TYPE with one of the TYPE_
 * constants plus its own params, and loadMoreFromBundle switches on that tag to pick the matching
 * fromBundle. The extension functions turn feed results into watch items, keeping only the feed
 * kinds each list can show.
 */
package com.bralefen.detail.watch.load

import android.os.Bundle
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.toDynamicWatch
import com.bralefen.detail.watch.toLiveDynamicWatch
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.home.channels.hot.DynamicFeedResult
import com.bralefen.home.channels.hot.HotFeedResult
import com.bralefen.home.channels.hot.MyDynamicFeedResult
import com.bralefen.home.channels.hot.WorkFeedResult

interface WatchLoadMore {

    suspend fun loadMore(): List<WatchItem>

    fun saveState(): Bundle

    val hasMore: Boolean

    val isLoading: Boolean
}

const val KEY_TYPE = "load_more_type"

const val TYPE_FOCUS_DYNAMIC = "dynamic_feed"

const val TYPE_DYNAMIC_COLLECTION = "dynamic_collection"

const val TYPE_MY_DYNAMIC_FEED = "my_dynamic_feed"

const val TYPE_LIVE_FEED = "live_feed"

const val TYPE_WORK_FEED = "work_feed"

const val TYPE_LIVE_LIST = "live_list"

fun loadMoreFromBundle(bundle: Bundle): WatchLoadMore? {
    // A missing or unrecognised tag reaches else and yields null, and so does a known tag whose
    // params cannot be read, so callers must handle a null pager.
    return when (bundle.getString(KEY_TYPE)) {
        TYPE_LIVE_FEED -> {
            val params = LiveFeedLoadMore.fromBundle(bundle)
            params?.let { LiveFeedLoadMore(it) }
        }

        TYPE_FOCUS_DYNAMIC -> {
            val params = FocusDynamicLoadMore.fromBundle(bundle)
            params?.let { FocusDynamicLoadMore(it) }
        }

        TYPE_DYNAMIC_COLLECTION -> {
            val params = DynamicCollectionLoadMore.fromBundle(bundle)
            params?.let { DynamicCollectionLoadMore(it) }
        }

        TYPE_MY_DYNAMIC_FEED -> {
            val params = MyDynamicLoadMore.fromBundle(bundle)
            params?.let { MyDynamicLoadMore(it) }
        }

        // Unlike the other branches, the result of LiveListLoadMore.fromBundle is returned
        // directly rather than passed to a constructor.
        TYPE_LIVE_LIST -> LiveListLoadMore.fromBundle(bundle)

        TYPE_WORK_FEED -> {
            val params = WorkFeedLoadMore.fromBundle(bundle)
            params?.let { WorkFeedLoadMore(it) }
        }

        else -> null
    }
}

fun DynamicFeedResult.toDynamicWatches(): List<DynamicWatch> {
    return feeds
        .filterIsInstance<BaseFocusFeed>()
        .map { feed ->
            feed.toDynamicWatch()
        }
}

fun MyDynamicFeedResult.toMyDynamicWatches(): List<DynamicWatch> {
    // Only video and image feeds survive; any other BaseFocusFeed subtype, and any entry that is
    // not a BaseFocusFeed at all, is dropped, so a page can map to fewer items than the server
    // sent, even none.
    return feeds
        .filterIsInstance<BaseFocusFeed>()
        .filter { feed ->
            feed is VideoFeed ||
                    feed is ImageFeed
        }
        .map { feed ->
            feed.toDynamicWatch()
        }
}

fun WorkFeedResult.toWorkWatches(): List<DynamicWatch> {
    return feeds
        .filterIsInstance<BaseFocusFeed>()
        .filter { feed ->
            feed is VideoFeed ||
                    feed is ImageFeed
        }
        .map { feed ->
            feed.toDynamicWatch()
        }
}

fun HotFeedResult.toWatchItems(
    simplePre: Boolean = false,
    goBackPre: Boolean = false,
    noFilter: Boolean,
    time: Long = 0L,
): List<WatchItem>? {
    // Keeps only VideoFeed and LiveFeed entries, so the else branch below only ever sees
    // VideoFeed; time goes to the live conversions as time and to the video conversion as its id.
    return feeds
        .filterIsInstance<BaseFocusFeed>()
        .filter {
            it is VideoFeed ||
                    it is LiveFeed
        }
        .map { feed ->
            when (feed) {
                is LiveFeed -> {
                    val sub = feed.sub_video
                    // A live feed carrying a sub_video becomes a combined live-dynamic item;
                    // without one it becomes a plain live item.
                    if (sub != null) {
                        feed.toLiveDynamicWatch(sub, simplePre, goBackPre, noFilter, time)
                    } else {
                        feed.toLiveWatch(simplePre, goBackPre, noFilter, time)
                    }
                }

                else -> feed.toDynamicWatch(
                    simplePre = simplePre,
                    showGoLive = false,
                    id = time,
                )
            }
        }
}
