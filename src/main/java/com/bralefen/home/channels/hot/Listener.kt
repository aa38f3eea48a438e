/*
 * Callbacks the hot feed raises for item display and showing, live-item taps and long taps, banner
 * taps and live-feed taps.
 */
package com.bralefen.home.channels.hot

import android.view.View

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.banner.BannerItem

interface Listener {
	fun onItemDisplayed(view: View, position: Int)
	fun onItemShown(view: View, position: Int)
	fun onLiveItemClick(view: View, position: Int, liveFeed: LiveFeed, liveList: List<LiveFeed>)
	fun onLiveItemLongClick(view: View, position: Int, liveFeed: LiveFeed, liveList: List<LiveFeed>)
	fun onBannerClick(bannerItem: BannerItem, position: Int)

	/**
	 * Unlike the other live callbacks, this one takes no view and a nullable feed, and it gives a
	 * position within the feed beside the list position.
	 */
	fun onLiveFeedClick(positionInFeed: Int, position: Int, liveFeed: LiveFeed?)
}
