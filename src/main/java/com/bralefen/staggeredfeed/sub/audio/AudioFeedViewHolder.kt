package com.bralefen.staggeredfeed.sub.audio

import android.view.View
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.home.channels.hot.ViewAppearListener
import com.bralefen.main.feed.FeedViewHolder

/**
 * A holder of the audio (party room) channel list that shows one feed of type [T]; the adapter
 * hands it its feed with [bindFeed]. [appearListener], when given, is told when the item comes
 * into view and leaves it.
 */
abstract class AudioFeedViewHolder<T : BaseFeed>(
    itemView: View,
    protected val appearListener: ViewAppearListener? = null
) : FeedViewHolder(itemView) {

    abstract fun bindFeed(feed: T)
}
