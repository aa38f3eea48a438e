/*
 * Suspends while collecting the view model's proomWatchReady flow, handing each value to
 * ProomWatchReadyCollector.
 */
package com.bralefen.detail.watch.live

class ProomReadyWatcher(
    private val fragment: LiveWatchContainerFragment
) {

    suspend fun watch() {
        fragment.liveWatchViewModel.proomWatchReady.collect(ProomWatchReadyCollector(fragment))
    }
}
