/*
 * Shields a downstream collector from null controls; non-null values pass through unchanged and in
 * upstream order, each emit suspending until downstream has finished.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only non-null controls.
 */
class LiveBizViewModelMapNotNull3Collector(private val collector: FlowCollector<H5UiControl?>) : FlowCollector<H5UiControl?> {
    override suspend fun emit(value: H5UiControl?) {
        if (value != null) {
            collector.emit(value)
        }
    }
}
