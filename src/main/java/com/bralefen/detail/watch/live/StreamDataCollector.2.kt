package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.stream.LiveStreamData
import kotlinx.coroutines.flow.FlowCollector

class StreamDataCollector(
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<LiveStreamData> {

    override suspend fun emit(value: LiveStreamData) {
        onStreamData(value)
    }

    private fun onStreamData(liveStreamData: LiveStreamData) {
        // With no stream dispatcher attached, the data is dropped, not queued for later.
        fragment.streamDispatcher?.setStreamData(liveStreamData)
    }
}
