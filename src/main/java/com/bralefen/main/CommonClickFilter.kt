package com.bralefen.main

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.home.channels.hot.DynamicFeedParams
import com.bralefen.utils.ActivityJumpUtils

/**
 * Opens feeds tapped in the feed lists; a second tap within [MIN_CLICK_INTERVAL] ms of the last
 * accepted one is dropped, so a double tap opens one screen.
 */
object CommonClickFilter {
    const val MIN_CLICK_INTERVAL = 600L

    private var lastClickTime = 0L

    /** True (and the tap is dropped) when the last accepted tap was less than the interval ago. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }

    /** Opens the feed relateId from the page [from]; nothing for an empty id or a fast repeat. */
    @JvmStatic
    fun onFeedClick(context: Context, relateId: String?, from: String?) {
        if (relateId.isNullOrEmpty() || context !is Activity || isFastClick()) {
            return
        }
        ActivityJumpUtils.jumpVideo(context, relateId)
    }

    /**
     * The dynamics of a list that a tap can open: its focus feeds, each relate id once (the first
     * occurrence kept), in list order.
     */
    @JvmStatic
    fun prepareFeeds(feeds: List<BaseFeed>): List<BaseFocusFeed> =
        feeds.filterIsInstance<BaseFocusFeed>().distinctBy { it.relateid }

    /**
     * Opens the tapped dynamic of a list from the page [from]. The video detail page opens one feed
     * by its relate id; it takes no list, so [feeds] (the list the tap came from) is not handed on.
     */
    @JvmStatic
    fun openFeed(context: Context, from: String?, feeds: List<BaseFocusFeed>, feed: BaseFocusFeed) {
        onFeedClick(context, feed.relateid, from)
    }

    /**
     * As above, from a list that also names its exposure page and its paging ([params]); the
     * detail page opens the one feed and pages no list, so neither is handed on.
     */
    @JvmStatic
    fun openFeed(context: Context, from: String?, feeds: List<BaseFocusFeed>, feed: BaseFocusFeed,
                 fromPage: String?, params: DynamicFeedParams?) {
        openFeed(context, from, feeds, feed)
    }
}
