/*
 * Maps a flow of LiveVideoInfo to its rect values; each collect call collects the source through a
 * fresh LiveBizViewModelMap8Collector wrapping the caller's collector.
 */
package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import com.bralefen.detail.watch.live.LiveVideoInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMap8Flow(private val source: Flow<LiveVideoInfo>) : Flow<Rect?> {
    override suspend fun collect(collector: FlowCollector<Rect?>) {
        return source.collect(LiveBizViewModelMap8Collector(collector))
    }
}
