/*
 * Maps a flow of H5UiControl to its activity values; each collect call collects the source through
 * a fresh LiveBizViewModelMap6Collector wrapping the caller's collector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMap6Flow(private val source: Flow<H5UiControl>) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        return source.collect(LiveBizViewModelMap6Collector(collector))
    }
}
