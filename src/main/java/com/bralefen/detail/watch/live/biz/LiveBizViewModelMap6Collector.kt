/*
 * Relays each H5UiControl from upstream to the wrapped collector as its activity value, suspending
 * until the downstream emit returns.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMap6Collector(private val collector: FlowCollector<Boolean?>) : FlowCollector<H5UiControl> {
    override suspend fun emit(value: H5UiControl) {
        return collector.emit(value.activity)
    }
}
