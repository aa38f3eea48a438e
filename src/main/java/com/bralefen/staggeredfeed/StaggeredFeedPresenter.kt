package com.bralefen.staggeredfeed

import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.home.channels.hot.HotFeedParams

/**
 * What a staggered feed list asks of the app that hosts it: the screens its items open. The host
 * gives a [ListenerFactory] to [InjectHelper]; the lists build a [Listener] from it on each click.
 */
interface StaggeredFeedPresenter {

    interface Listener {
        /**
         * Opens [feed], one of [feeds] (the list the click came from), of the category
         * [feedCategory] at tab [categoryPosition]; [params] is the request of the hot feed page
         * the list shows, where the caller has one.
         */
        fun openFeed(
            firstButtonName: String,
            feedCategory: FeedCategory,
            categoryPosition: Int,
            feeds: List<BaseFeed>,
            feed: BaseFeed,
            tag: String,
            from: String,
            index: Int,
            context: Context,
            params: HotFeedParams? = null,
        )

        /** Opens the detail page of [video] within [videos]; false when it was not opened. */
        fun openVideoDetail(
            context: Context,
            video: VideoFeed,
            tag: String,
            source: String,
            videos: List<VideoFeed>,
            from: String,
            showComment: Boolean,
        ): Boolean

        /** The close button of an item was tapped. */
        fun close()

        /** Opens the wall an expansion-wall item stands for. */
        fun openWall()
    }

    fun interface ListenerFactory {
        fun createListener(context: Context): Listener?
    }
}
