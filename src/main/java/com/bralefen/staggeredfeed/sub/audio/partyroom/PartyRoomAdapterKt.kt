/*
 * Maps a LiveFeed to the grid card model, copying the image, corner badges, rtop, author nickname
 * and size, formatting the heat with formatHeat, and leaving two fields null and two flags false.
 */
package com.bralefen.staggeredfeed.sub.audio.partyroom

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feed.list.formatHeat
import com.bralefen.feeds.grid.FeedGridViewHolder

fun LiveFeed.toGridViewModel(): FeedGridViewHolder.FeedGridViewModel {
    return FeedGridViewHolder.FeedGridViewModel(
        image,
        corner_full,
        rtop,
        formatHeat(this.current_heat),
        author.nickname,
        corner_small,
        null,
        null,
        false,
        false,
        width,
        height
    )
}
