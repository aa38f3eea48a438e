/*
 * Applies each live feed to the screen: it sets the window's secure flag from privacy, updates
 * common event data, and either marks watching or resets the screen size.
 */
package com.bralefen.detail.watch.live

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchEventHelper
import com.bralefen.utils.DisplayUtils
import kotlinx.coroutines.flow.FlowCollector

internal class FeedStateCollector(
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<BaseFocusFeed> {
    override suspend fun emit(value: BaseFocusFeed) {
        // Feeds that are not LiveFeed leave window flags and event data unchanged.
        if (value !is LiveFeed) {
            return
        }
        // 8192 is FLAG_SECURE: blocks screenshots of private rooms
        if (value.isPrivacy()) {
            // If the fragment is detached, activity is null and the flag is left as it is.
            fragment.activity?.window?.addFlags(8192)
        } else {
            fragment.activity?.window?.clearFlags(8192)
        }

        fragment.liveWatchViewModel.setCommonEventData(
            WatchEventHelper.getInstance().buildCommonEventData(value, true)
        )
        // PRoom feeds mark watching; all other live feeds reset the stored screen size to the
        // current width and height.
        if (value.isPRoom) {
            fragment.liveWatchViewModel.markWatching()
        } else {
            DisplayUtils.resetScreenSize(
                DisplayUtils.getScreenWidth(),
                DisplayUtils.getScreenHeight()
            )
        }
    }
}
