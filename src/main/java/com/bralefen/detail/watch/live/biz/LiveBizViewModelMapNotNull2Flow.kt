/*
 * Filters nulls from a flow of controls by collecting the source through
 * LiveBizViewModelMapNotNull2Collector; the element type stays nullable, yet collectors never
 * receive null.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMapNotNull2Flow(private val source: Flow<H5UiControl?>) : Flow<H5UiControl?> {
    override suspend fun collect(collector: FlowCollector<H5UiControl?>) {
        return source.collect(LiveBizViewModelMapNotNull2Collector(collector))
    }
}
