package com.bralefen.detail.watch.live

import kotlinx.coroutines.CoroutineScope

internal class FeedStateLauncher(
    private val fragment: LiveWatchContainerFragment
) {
    /**
     * Suspends until feedFlow completes, handling each feed in order.
     */
    suspend fun run(scope: CoroutineScope) {
        fragment.liveWatchViewModel.feedFlow.collect(FeedStateCollector(fragment))
    }
}
