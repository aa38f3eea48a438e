package com.bralefen.nearby.live.voicelive

import android.util.TypedValue
import com.bralefen.GlobalFunctionsLite
import com.bralefen.feed.list.toDisplayText
import com.bralefen.feed.stagged.FeedGridViewClass
import com.bralefen.feed.stagged.FeedGridViewV2
import com.bralefen.main.feed.FeedViewHolder

class VoiceLiveFeedViewHolder @JvmOverloads constructor(listener: AllVoiceLiveGridViewListener, val feedGridView: FeedGridViewV2, timeLog: String? = null) : FeedViewHolder(feedGridView, timeLog) {
    init {
        // The position is read when the click happens, so the listener gets whichever feed is
        // bound at that moment, even after recycling.
        feedGridView.setOnClickListener {  listener.onItemClick(it, adapterPosition) }

        feedGridView.titleView.apply {
            typeface = GlobalFunctionsLite.getTypeface(feedGridView.context)
            // SP units make the title follow the user's font-size setting.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F)
        }
    }

    fun showFeed(feed: VoiceLiveFeed) {
        // The count is shown as display text in the right corner.
        val textColor = feed.count.toDisplayText()
        val fgvc = FeedGridViewClass(feed.imageUrl, null, feed.label, textColor, feed.title, null, feed.subtitle, feed.description, feed.feedId, 0, 0)
        feedGridView.bind(fgvc)
    }
}
