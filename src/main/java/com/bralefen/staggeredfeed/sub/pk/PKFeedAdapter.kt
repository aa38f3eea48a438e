// Written for the build: the first commit lacks it. The PK feed's banner rows tell their listener
// (PKInjectHelper's, which the main screen registers) which banner was tapped.
package com.bralefen.staggeredfeed.sub.pk

import com.bralefen.feeds.banner.BannerItem

object PKFeedAdapter {
    interface Listener {
        fun onItemClick(item: BannerItem, position: Int)
    }
}
