/*
 * Holds one nearby user with live status and recent posts, and derives render items from those
 * posts. Each video post gives one item and each image post gives one item per image, in post
 * order. A list exists only when at least three items are found, and showMoments tests for that.
 */
package com.bralefen.main.nearby.people

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.VideoFeed

import kotlin.LazyThreadSafetyMode

data class NearbyPeopleEntity(
    val user: AuchorBean,
    //0未直播
    val liveid: Int,
    //距离，已格式化
    val distance: String? = null,
    //直播状态，展示用
    val online_text: String?,
    //直播状态，0未直播、1直播
    val online_status: Int,
    //用户动态
    val feeds: List<BaseFocusFeed>?,
    val labels: List<String>) {

    companion object {
        const val NO_LIVE = 0
        const val OFF_LINE = 0
        const val ON_LINE = 1
        const val DESIRED_FEED_LENGTH = 3
    }

    /**
     * Computed on first read and then cached; NONE mode takes no lock, so first reads from more
     * than one thread can compute it twice.
     */
    val renderFeeds: List<RenderFeeds>? by lazy(LazyThreadSafetyMode.NONE) {
        extractRenderFeeds()
    }

    fun isOnline() = online_status == ON_LINE

    /**
     * True only when renderFeeds is non-null, because extraction returns either null or exactly
     * three items.
     */
    fun showMoments() = renderFeeds?.size == DESIRED_FEED_LENGTH

    private fun extractRenderFeeds(): List<RenderFeeds>? {
        val renderFeeds = mutableListOf<RenderFeeds>()
        feeds?.forEach {
            when (it) {
                is VideoFeed -> {
                    renderFeeds.add(RenderFeeds(it, 0))
                }
                is ImageFeed -> {
                    it.images.forEachIndexed { index, image ->
                        renderFeeds.add(RenderFeeds(it, index))
                    }
                }
            }
        }

        // Example: image posts with 2 and 2 images give 4 items, and the first three kept are post
        // A index 0 and 1, then post B index 0. One video plus a one-image post gives 2 items, so
        // null. Null feeds, or feeds of other subtypes, also give null.
        return if (renderFeeds.size >= DESIRED_FEED_LENGTH) {
            renderFeeds.subList(0, DESIRED_FEED_LENGTH)
        } else {
            null
        }
    }
}
