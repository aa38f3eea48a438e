/*
 * Wraps a TopCarouselFeed for the staggered feed, keeping only its LiveFeed entries and turning
 * each into a two-column grid dispatch item. dispatchItems is built lazily on first read from
 * showConfig and type, so showConfig must be set before that first read. Later changes to
 * showConfig do not rebuild the list.
 */
package com.bralefen.staggeredfeed

import android.os.Parcelable
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.TopCarouselFeed
import com.bralefen.feeds.dispatch.recyclers.TopDispatchItem
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TopCarouselChannelFeed(
        val dcf: TopCarouselFeed,
        val type: Int) : StaggeredFeedItem(), Parcelable {

    val maskUrl = dcf.topic_feeds_bottom_bg

    val duration: Int = dcf.time_threshold

    /**
     * Returns null for any index outside dispatchLives, e.g. -1 or dispatchLives.size.
     */
    fun getLives(position: Int): LiveFeed? {
        return if (position in 0 until dispatchLives.size) {
            dispatchLives[position]
        } else {
            null
        }
    }

    val dispatchLives: List<LiveFeed> by lazy {
        dcf.topicFeeds.filterIsInstance<LiveFeed>()
    }

    val dispatchItems: List<TopDispatchItem> by lazy {
        dispatchLives
                .map { it.mapFeedToModel() }
                .map {
                    // Type 1 renders items as topic entries and ignores showConfig. Every other
                    // type uses the current showConfig.
                    if (type == 1) {
                        it.mapFeedGridViewModel(isTopic = true, spanCount = 2)
                    } else {
                        it.mapFeedGridViewModel(showConfig = showConfig, spanCount = 2)
                    }
                }
                .map { TopDispatchItem.TopDispatchFeed(it) }
                .toList()
    }


    /**
     * Read only during the first computation of dispatchItems.
     */
    var showConfig: ShowConfig = ShowConfig.DEFAULE_SHOWCONFIG

}
