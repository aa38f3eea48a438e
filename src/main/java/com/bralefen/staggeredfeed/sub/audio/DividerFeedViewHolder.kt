package com.bralefen.staggeredfeed.sub.audio

import com.bralefen.bean.DividerFeed
import com.bralefen.feeds.title.LinearDividerTitleView
import com.bralefen.staggeredfeed.setFullSpan

/** The divider title row of the audio and pal room lists: the whole row, the divider's title. */
class DividerFeedViewHolder(
    private val view: LinearDividerTitleView,
    @Suppress("UNUSED_PARAMETER") listener: LiveFeedViewHolder.Listener?,
) : AudioFeedViewHolder<DividerFeed>(view) {

    fun bind(item: DividerFeed) {
        setFullSpan(view)
        view.bind(item)
    }

    override fun bindFeed(feed: DividerFeed) = bind(feed)
}
