/*
 * Shows one live feed as a full-span grid card in the channel list. The card is built by
 * feedGridView inside the content view, and its click and not-like callbacks go to the adapter's
 * lambdas together with this holder. Text styles and sizes are fixed once, at construction.
 * bindFeed converts the LiveFeed, shows or hides the watch marker, binds a grid model with no
 * bottom tag layout, and then applies the feed background colour. isNotLiked and reset only
 * delegate to the grid holder, so the adapter calls reset when the view is recycled.
 */
package com.bralefen.live.guesslike

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.bralefen.R
import com.bralefen.baseui.R.color
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.env.AppEnvLite
import com.bralefen.feeds.grid.NotLikeInterface
import com.bralefen.feeds.grid.feedGridView
import com.bralefen.staggeredfeed.applyHeatStyle
import com.bralefen.staggeredfeed.applyNameStyle
import com.bralefen.staggeredfeed.toBaseFeedItem
import com.bralefen.staggeredfeed.toGridModel
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

class ChannelFeedGridViewHolder(
    parent: View,
    onViewClick: (ChannelFeedGridViewHolder, View) -> Unit,
    onNotLikeClicked: (ChannelFeedGridViewHolder, View) -> Unit,
) :
    ChannelViewHolder(parent), NotLikeInterface {

    companion object {
        val layoutId = R.layout.item_channel_feed_grid
    }

    private val contentView: ConstraintLayout = parent.findViewById(R.id.content_view)

    private val watchView: View = parent.findViewById(R.id.watch_view)

    /**
     * The lambdas pass this holder rather than a position, so the adapter reads the current
     * adapterPosition when the click happens.
     */
    private val gridHolder = feedGridView(contentView, fullspan = true) {
        onClick {
            onViewClick.invoke(this@ChannelFeedGridViewHolder, it)
        }
        onNotLikeClick {
            onNotLikeClicked.invoke(this@ChannelFeedGridViewHolder, it)
        }
    }

    init {
        val style = ShowConfig.DEFAULE_SHOWCONFIG
        applyNameStyle(gridHolder.titleView, style)
        applyHeatStyle(gridHolder.subtitleView, style)
        // These sizes are assigned after applyNameStyle and applyHeatStyle, so they replace any
        // text size those styles set.
        gridHolder.titleView.textSize = 11f

        gridHolder.subtitleView.textSize = 10f
        gridHolder.extraView.textSize = 10f

    }

    override fun bindFeed(feed: LiveFeed, showWatch: Boolean) {
        toBaseFeedItem(feed).run {
            watchView.isVisible = showWatch
            gridHolder.bind(
                toGridModel(
                    this,
                    showTabTag = true,
                    position = 2
                ).copy(bottomTagLayout = null),
                false
            )
        }

        gridHolder.applyBackgroundColor(
            AppEnvLite.getContext().resources
                .getColor(color.feed_background)
        )
    }

    override fun isNotLiked(): Boolean {
        return gridHolder.isNotLiked()

    }

    override fun reset() {
        gridHolder.reset()
    }


}
