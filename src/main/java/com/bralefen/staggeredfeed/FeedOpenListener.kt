package com.bralefen.staggeredfeed

import android.app.Activity
import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.home.channels.hot.HotFeedParams
import com.bralefen.utils.ActivityJumpUtils

/**
 * The screens the staggered lists' items open: a live room opens the watch screen on the list's
 * lives at that room, a video its detail. A closed item and the wall open nothing.
 */
class FeedOpenListener : StaggeredFeedPresenter.Listener {

    override fun openFeed(
        firstButtonName: String,
        feedCategory: FeedCategory,
        categoryPosition: Int,
        feeds: List<BaseFeed>,
        feed: BaseFeed,
        tag: String,
        from: String,
        index: Int,
        context: Context,
        params: HotFeedParams?,
    ) {
        when (feed) {
            is LiveFeed -> {
                val lives = feeds.filterIsInstance<LiveFeed>().ifEmpty { listOf(feed) }
                val position = lives.indexOf(feed).coerceAtLeast(0)
                context.startActivity(
                    ActivityJumpCenter.watchScreenIntent(
                        context, tag, lives.map { it.toLiveWatch() }, from, feedCategory.requestTag, position
                    )
                )
            }
            is VideoFeed -> openVideoDetail(context, feed, tag, "", listOf(feed), from, false)
        }
    }

    override fun openVideoDetail(
        context: Context,
        video: VideoFeed,
        tag: String,
        source: String,
        videos: List<VideoFeed>,
        from: String,
        showComment: Boolean,
    ): Boolean {
        val activity = context as? Activity ?: return false
        if (video.relateid.isNullOrEmpty()) return false
        ActivityJumpUtils.jumpVideo(activity, video.relateid)
        return true
    }

    override fun close() {
    }

    override fun openWall() {
    }
}
