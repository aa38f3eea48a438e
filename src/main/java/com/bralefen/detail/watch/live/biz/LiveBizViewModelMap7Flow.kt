/*
 * Maps a flow of LiveVideoInfo to isLandscape values; each collect call collects the source
 * through a fresh LiveBizViewModelMap7Collector wrapping the caller's collector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.LiveVideoInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMap7Flow(private val source: Flow<LiveVideoInfo>) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        return source.collect(LiveBizViewModelMap7Collector(collector))
    }
}
