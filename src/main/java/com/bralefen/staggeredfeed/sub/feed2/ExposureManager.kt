/*
 * Debounces exposure reporting. While the show callback returns true, scheduleExposure replaces
 * any pending message with one due in 200 ms, and cancelExposure drops it. When the message fires,
 * a main-dispatcher coroutine reads the visible range and reports the live feeds at each position
 * in it.
 */
package com.bralefen.staggeredfeed.sub.feed2

import com.bralefen.base.WeakHandler
import com.bralefen.bean.feed.BaseFeed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ExposureManager(
    private val fragShowProvider: () -> Boolean,
    val visibleRangeProvider: () -> IntRange?,
    private val feedProvider: (index: Int) -> BaseFeed?
) {

    val handler: WeakHandler by lazy { WeakHandler(messageHandler) }

    // Reports every feed in the visible range once the delayed message arrives
    private val messageHandler = WeakHandler.IHandler { _ ->
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // A null range ends the run without reporting anything.
                val visibleRange = visibleRangeProvider() ?: return@launch
                for (index in visibleRange) {
                    exposeFeed(index)
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    fun scheduleExposure() {
        if (fragShowProvider()) {
            // Removing first means a burst of calls, such as during a scroll, yields one report
            // 200 ms after the last call.
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 200)
        }
    }

    fun cancelExposure() {
        handler.removeMessages(0)
    }

    fun exposeFeed(index: Int) {
        feedProvider(index)?.extractLiveFeeds()?.forEach {
            reportFeedExposure(it)
        }
    }
}
