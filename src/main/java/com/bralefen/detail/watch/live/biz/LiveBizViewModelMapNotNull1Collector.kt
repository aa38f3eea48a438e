package com.bralefen.detail.watch.live.biz

import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the entry stored under the model's activity icon key; missing entries are skipped.
 */
class LiveBizViewModelMapNotNull1Collector(private val collector: FlowCollector<SyncValue?>, private val model: LiveBizViewModel) : FlowCollector<Map<Any?, SyncValue?>> {
    override suspend fun emit(value: Map<Any?, SyncValue?>) {
        // The key is reread from model on each emission; absent keys and null values both emit
        // nothing.
        val value = value.get(model.activityIconKey)
        if (value != null) {
            collector.emit(value)
        }
    }
}
