package com.bralefen.staggeredfeed

import android.view.View
import android.widget.TextView
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

/** The name line of a cell as [config] wants it ([applyTitleStyle], called on the view). */
fun TextView.applyShowConfig(config: ShowConfig) = applyTitleStyle(this, config)

/** The location line of a cell as [config] wants it ([applySubtitleStyle], called on the view). */
fun TextView.applyShowConfigToText(config: ShowConfig) = applySubtitleStyle(this, config)

/** [applyShowConfig] with the text at [size] sp. */
fun TextView.applyShowConfigWithSize(config: ShowConfig, size: Float) {
    applyShowConfig(config)
    textSize = size
}

/**
 * The grid cell of a live feed, its city line hidden where [showConfig] leaves the location out;
 * the cell looks alike whatever the number of columns ([spanCount]) it is in.
 */
fun buildFeedModel(feed: LiveFeed, showConfig: ShowConfig, spanCount: Int): FeedGridViewHolder.FeedGridViewModel? =
    toGridViewModel(toBaseFeedItem(feed), false, 0).copy(isHideCity = !showConfig.showLocation)

/** The city bar lies across the whole row of the city list, clear of its columns. */
fun clearCityView(view: View) = setFullSpan(view)
