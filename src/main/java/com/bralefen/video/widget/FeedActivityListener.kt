// Written for the build: the first commit lacks it. An activity that hosts feed lists and is told
// when a voice feed of them is tapped (ExploreSquareFeedsFragment looks it up on its activity).
package com.bralefen.video.widget

import com.bralefen.bean.feed.BaseFocusFeed

interface FeedActivityListener {
    fun onVoiceFeedClick(feed: BaseFocusFeed)
}
