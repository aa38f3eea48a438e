/*
 * Yields the SyncValue stored under model.activityIconKey in each map the source emits, skipping
 * maps without one; the key is read again for every map.
 */
package com.bralefen.detail.watch.live.biz

import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveBizViewModelMapNotNull1Flow(private val source: Flow<Map<Any?, SyncValue?>>,private val model: LiveBizViewModel) : Flow<SyncValue?> {
    override suspend fun collect(collector: FlowCollector<SyncValue?>) {
        return source.collect(LiveBizViewModelMapNotNull1Collector(collector,model))
    }
}
