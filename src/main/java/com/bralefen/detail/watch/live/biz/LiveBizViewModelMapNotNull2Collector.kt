/*
 * Wraps a downstream collector and drops null controls, so it sees no nulls even though its
 * declared type allows them; LiveBizViewModelMapNotNull2Flow builds one per collect.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only non-null controls.
 */
class LiveBizViewModelMapNotNull2Collector(private val collector: FlowCollector<H5UiControl?>) : FlowCollector<H5UiControl?> {
    override suspend fun emit(value: H5UiControl?) {
        if (value != null) {
            collector.emit(value)
        }
    }
}
