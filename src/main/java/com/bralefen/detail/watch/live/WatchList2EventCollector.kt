/*
 * Dispatches each shared watch-list event through a WatchListEventHandler built for this fragment.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.eventFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * WatchList2 事件收集器
 */
internal suspend fun collectWatchList2Event(fragment: LiveWatchContainerFragment) {
    // A newer event cancels any handler call that is still running.
    eventFlow.collectLatest { event ->
        WatchListEventHandler(fragment).invoke(event)
    }
}
