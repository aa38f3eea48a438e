/*
 * Relays each LiveVideoInfo from upstream to the wrapped collector as its isLandscape value,
 * suspending until the downstream emit returns.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.LiveVideoInfo
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMap7Collector(private val collector: FlowCollector<Boolean?>) : FlowCollector<LiveVideoInfo> {
    override suspend fun emit(value: LiveVideoInfo) {
        return collector.emit(value.isLandscape)
    }
}
