/*
 * Copies a LiveFeed into the grid view model by argument position: image, full corner, rtop,
 * formatted heat, author nickname, small corner, width and height. The other two slots are passed
 * as null and both flags as false.
 */
package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feed.list.formatHeat
import com.bralefen.feeds.grid.FeedGridViewHolder

/**
 * 将 liveFeed 转换为 FeedGridViewModel
 */
fun LiveFeed.toFeedGridViewModel(): FeedGridViewHolder.FeedGridViewModel {
    return FeedGridViewHolder.FeedGridViewModel(
        this.image,
        this.corner_full,
        this.rtop,
        formatHeat(this.current_heat),
        this.author.nickname,
        this.corner_small,
        null,
        null,
        false,
        false,
        this.width,
        this.height,
    )
}
