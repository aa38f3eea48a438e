/*
 * Feeds every item of the stream dispatcher's data flow to a StreamDataCollector bound to the
 * fragment.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.CoroutineScope

class MergeStreamHandler(private val fragment: LiveWatchContainerFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.streamDispatcher
            .streamDataFlow
            .collect(StreamDataCollector(fragment))
    }
}
