/*
 * Forwards stream data from the flow to the fragment through StreamDataForwarder, and clears the
 * fragment's stream data when the calling scope's job ends.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.stream.LiveStreamData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

class StreamFlowWatcher(
    private val flow: Flow<LiveStreamData>,
    private val fragment: LiveWatchContainerFragment
) {

    suspend fun CoroutineScope.watch() {
        val job = this.coroutineContext[Job]
        // Registered before collecting, so the clearing also runs if that job is cancelled or
        // fails; a context without a Job registers nothing.
        job?.invokeOnCompletion {
            handleFlowError(fragment, it)
        }
        flow.collect(StreamDataForwarder(fragment))
    }

    // clears the stream data once the collecting job completes
    private fun handleFlowError(fragment: LiveWatchContainerFragment, throwable: Throwable?) {
        fragment.streamDispatcher.setStreamData(null)
    }
}
