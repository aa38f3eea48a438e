/*
 * Binds a LiveFeed into a grid card built by feedGridView and reports clicks on the card to a
 * Listener, together with the adapter position and secondSource. The card's name and heat views
 * are styled once at construction with the default ShowConfig. Each bindFeed stores the feed for
 * later clicks and binds the grid again from the feed's view model.
 */
package com.bralefen.staggeredfeed.sub.audio

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.feedGridView
import com.bralefen.staggeredfeed.R
import com.bralefen.staggeredfeed.applyHeatStyle
import com.bralefen.staggeredfeed.applyNameStyle
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

class LiveFeedViewHolder(private val layoutView: ConstraintLayout, private val listener: Listener?) :
    AudioFeedViewHolder<LiveFeed>(layoutView, null) {

    companion object {
        val layoutRes = R.layout.item_live_feed
    }

    private var currentFeed: LiveFeed? = null
    /**
     * Set from outside and passed on unchanged with every feed click.
     */
    var secondSource: String? = null//二楼信息流数据源
    private
    val gridViewHolder: FeedGridViewHolder

    init {
        val feedGridViewHolder = feedGridView(layoutView, true) {
            bindGridView(this@LiveFeedViewHolder, this@feedGridView)
        }
        val tvName = feedGridViewHolder.nameView
        val config = ShowConfig.DEFAULE_SHOWCONFIG
        applyNameStyle(tvName, config)
        val tvAge = feedGridViewHolder.heatView
        applyHeatStyle(tvAge, config)

        gridViewHolder = feedGridViewHolder
    }

    private fun bindGridView(audioFeedViewHolder: LiveFeedViewHolder, builder: FeedGridViewHolder.Builder) {
        builder.onClick { v ->
            audioFeedViewHolder.onFeedItemClick(this@LiveFeedViewHolder, v)
        }
    }

    /**
     * Nothing is reported until bindFeed has stored a feed, or when no listener was given.
     * adapterPosition is read at click time, so it can be RecyclerView.NO_POSITION if the holder
     * is no longer bound to an item.
     */
    private fun onFeedItemClick(audioFeedViewHolder: LiveFeedViewHolder, v: View) {
        audioFeedViewHolder.currentFeed?.let { audioFeed ->
            audioFeedViewHolder.listener?.let {
                it.onFeedClick(v, audioFeedViewHolder.adapterPosition, audioFeed, secondSource)

            }
        }
    }

    override fun bindFeed(item: LiveFeed) {
        currentFeed = item
        val viewModel = item.toFeedGridViewModel()
        gridViewHolder.bind(viewModel, false)
    }

    val feed: LiveFeed?
        get() = currentFeed

    /**
     * Only onFeedClick is invoked from this class.
     */
    interface Listener {
        fun onFeedClick(view: View, position: Int, audio: LiveFeed, secondSource: String?)

        fun onBannerClick(item: BannerItem, position: Int)

        /** A banner card of the list came into view. */
        fun onBannerExposure(item: BannerItem, position: Int)
    }
}
