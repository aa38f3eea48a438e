package com.bralefen.live.guesslike

import android.view.View
import com.bralefen.main.feed.FeedViewHolder

/**
 * A row of the live room's guess-you-like list: binds one [LiveGuessLikeItem]; [bind]'s showWatch
 * tells the row whether it shows the room being watched.
 */
abstract class HotViewHolder(itemView: View) : FeedViewHolder(itemView) {

    abstract fun bind(item: LiveGuessLikeItem, showWatch: Boolean)
}
