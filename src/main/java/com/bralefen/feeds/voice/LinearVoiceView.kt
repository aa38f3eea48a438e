// Written for the build: the first commit lacks it. A voice row of the linear feed lists: the
// author, the title, the voice's length; a tap plays or opens it through the feed listener.
// updatePlay/updateStop mark the row that is playing.
package com.bralefen.feeds.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VoiceFeed
import com.bralefen.feeds.LinearFeedRowView

class LinearVoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearFeedRowView(context, attrs, defStyleAttr) {

    override fun countOf(feed: BaseFocusFeed): Long = (feed.getRealFeed() as? VoiceFeed)?.duration?.toLong() ?: 0L

    override fun onRowClick(feed: BaseFocusFeed, v: View) {
        feedListener?.onFeedClick(feed, v)
    }

    /** The voice of [feed] started playing; this row shows it when it is that feed. */
    fun updatePlay(feed: BaseFeed?) {
        isSelected = feed != null && feed.relateid == getFeed()?.relateid
    }

    fun updateStop(feed: BaseFeed?) {
        if (feed == null || feed.relateid == getFeed()?.relateid) isSelected = false
    }
}
