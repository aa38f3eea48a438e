/*
 * Suspends while collecting the view model's feed flow, skipping null values, and passes each feed
 * to FeedStateCollector.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull

internal class FeedStateLauncher(
    private val fragment: LiveWatchContainerFragment
) {
    suspend fun run(scope: CoroutineScope) {
        fragment.liveWatchViewModel.feedFlow.filterNotNull().collect(FeedStateCollector(fragment))
    }
}
