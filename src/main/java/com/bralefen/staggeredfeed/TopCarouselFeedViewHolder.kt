/*
 * Binds a TopCarouselChannelFeed to a StaggeredTopCarouselView. Construction wires the action,
 * auto-play controller and parent RecyclerView into the view once. Each bindFeed then pushes a
 * fresh channel model and auto-play state. bindFeed stores the show config on the feed before
 * reading dispatchItems, so the lazily built items pick it up on the feed's first bind.
 */
package com.bralefen.staggeredfeed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.dispatch.recyclers.TopDispatchChannelModel
import com.bralefen.staggeredfeed.sub.audio.LiveAutoPlayController
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

class TopCarouselFeedViewHolder(staggeredTopView: StaggeredTopCarouselView,
                                action: Action,
                                recyclerView: RecyclerView?,
                                autoPlayController: LiveAutoPlayController)
    : AbstractStaggeredViewHolder(staggeredTopView) {

    /**
     * Position from the last bindFeed call, or 0 before any bind.
     */
    var channelPosition = 0
        private set

    override fun onRecycled() {

    }

    var feed: TopCarouselChannelFeed? = null
        private set

    fun bindFeed(channelPosition: Int, feed: TopCarouselChannelFeed,
                 showConfig: ShowConfig,
                 fragmentShow: Boolean = true
    ) {
        this.channelPosition = channelPosition
        // Must precede the dispatchItems read below, because that list is computed once with
        // whatever config is set at that moment.
        feed.showConfig = showConfig
        this.feed = feed
        val dispatchItems = feed.dispatchItems ?: return
        val dispatchLives = this.feed?.dispatchLives ?: return
        val channelModel = TopDispatchChannelModel(
                feed.duration,
                this.feed!!.maskUrl,
                dispatchItems,
                dispatchLives
        )
        // The channel model carries duration, mask URL, grid items and their matching live feeds.
        carouselView.updateChannel(channelPosition, channelModel)
        // fragmentShow defaults to true, so auto-play is enabled unless the caller passes false.
        carouselView.setAutoPlay(fragmentShow)
    }

    private var carouselView: StaggeredTopCarouselView


    init {
        carouselView = staggeredTopView
        staggeredTopView.setAction(action)
        carouselView.setAutoPlayController(autoPlayController)
        carouselView.setParentRecycler(recyclerView)
    }

    interface Listener {
        fun onCarouselItemClick(rootView: View, carouselPosition: Int, model: TopDispatchChannelModel)
        /**
         * The feed argument is nullable, so handlers must cope with a missing live feed.
         */
        fun onCarouselLiveClick(channelPosition: Int, liveViewPosition: Int, feed: LiveFeed?)
    }
}
