package com.bralefen.nearby.live.voicelive

import android.util.TypedValue
import com.bralefen.GlobalFunctionsLite
import com.bralefen.feed.list.toDisplayText
import com.bralefen.feed.stagged.FeedGridViewClass
import com.bralefen.feed.stagged.FeedGridViewV2
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.nearby.live.R

class VoiceLiveFeedViewHolder @JvmOverloads constructor(listener: AllVoiceLiveGridViewListener, val feedGridView: FeedGridViewV2, timeLog: String? = null) : FeedViewHolder(feedGridView, timeLog) {
    init {
        // feedId is read when the click happens, so the listener gets whichever feed is bound at
        // that moment, even after recycling.
        feedGridView.setOnClickListener {  listener.onFeedClick(it, feedId) }

        feedGridView.titleView.apply {
            typeface = GlobalFunctionsLite.getTypeface(feedGridView.context)
            // SP units make the title follow the user's font-size setting.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F)
        }
    }

    fun showFeed(feed: VoiceLiveFeed) {
        // The count is shown as display text beside the count icon.
        val textColor = feed.count.toDisplayText()
        val fgvc = FeedGridViewClass( feed.imageUrl, feed.label, R.drawable.ic_feed_count, textColor, feed.title, feed.subtitle, feed.description , feed.extra )
        feedGridView.bind(fgvc)
    }
}
