/*
 * Relays each LiveVideoInfo from upstream to the wrapped collector as its rect value, a possibly
 * null Rect, suspending until downstream returns.
 */
package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import com.bralefen.detail.watch.live.LiveVideoInfo
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMap8Collector(private val collector: FlowCollector<Rect?>) : FlowCollector<LiveVideoInfo> {
    override suspend fun emit(value: LiveVideoInfo) {
        return collector.emit(value.rect)
    }
}
