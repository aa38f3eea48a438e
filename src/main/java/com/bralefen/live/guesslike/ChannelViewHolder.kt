/*
 * Sealed base for channel list holders; each subclass renders a LiveFeed and whether it is
 * selected.
 */
package com.bralefen.live.guesslike

import android.view.View
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.feed.FeedViewHolder

sealed class ChannelViewHolder(val view: View) : FeedViewHolder(view) {

    abstract fun bindFeed(item: LiveFeed, showWatch: Boolean)
}
