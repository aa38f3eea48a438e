/*
 * Combines the hot channel's services with live-room entry points. One opener takes a feed list,
 * window parameters and a LiveWindow, and another takes statistics plus the current feed params;
 * canShowLive gates whether live may be shown.
 */
package com.bralefen.home.channels.hot

import android.content.Context
import com.bralefen.bean.feed.LiveFeed

interface HotInterface : UrgentActivityService, HotBottomBannerService, UserService,
    ChildModelService {

    fun openLive(
        context: Context,
        liveFeed: LiveFeed?,
        liveFeedList: List<LiveFeed>,
        param: LiveWindowFeedParam,
        more: Boolean,
        liveWindow: LiveWindow
    )

    fun canShowLive(): Boolean
    fun openLiveWithStatistic(
        context: Context,
        liveStatistic: HotLiveStatistic,
        liveFeed: LiveFeed,
        liveFeedList: List<LiveFeed>,
        more: Boolean,
        currentParams: HotFeedParams
    )
}
