package com.bralefen.detail.watch.live

import android.util.Log
import com.bralefen.detail.watch.live.stream.LiveStreamData
import kotlinx.coroutines.flow.FlowCollector

class StreamDataCollector(private val fragment: LiveWatchContainerFragment) :
    FlowCollector<LiveStreamData?> {
    override suspend fun emit(value: LiveStreamData?) {
        collectStreamData(value)
    }

    /**
     * 处理 flow 上游的数据.
     */
    private suspend fun collectStreamData(data: LiveStreamData?) {
        // Null emissions are skipped and the feed stays unchanged.
        if (null == data) {
            return
        }
        // Type 0 sets only the stream; type 1 also copies relay sign and channel; other types are
        // only logged.
        when(data.type) {
            0 -> fragment.getLiveFeed()?.sn = data.stream
            1 -> {
                fragment.getLiveFeed()?.sn = data.stream
                fragment.getLiveFeed()?.relay?.usign = data.relay?.usign
                fragment.getLiveFeed()?.relay?.channel = data.relay?.channel
            }
            else -> {
                Log.d("LiveWatchContainer", "onLiveStreamChanged() called unknow type:${data.type}")
            }
        }
    }
}

/**
 * Hands each stream data of the watched flow to the fragment's stream dispatcher (the numbered
 * piece of this file, whose class had the same name; StreamFlowWatcher collects with it and clears
 * the dispatcher's data when its flow ends).
 */
class StreamDataForwarder(
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<LiveStreamData> {

    override suspend fun emit(value: LiveStreamData) {
        onStreamData(value)
    }

    private fun onStreamData(liveStreamData: LiveStreamData) {
        // With no stream dispatcher attached, the data is dropped, not queued for later.
        fragment.streamDispatcher.setStreamData(liveStreamData)
    }
}
