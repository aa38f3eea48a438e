/*
 * Wraps a downstream collector and forwards only non-empty maps, so empty sync maps never reach
 * it. Emission order is kept.
 */
package com.bralefen.detail.watch.live.dyview

import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSyncFilterCollector(
    private val collector: FlowCollector<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
) : FlowCollector<Map<SyncKey.KeyOfSyncKey, SyncValue>> {
    override suspend fun emit(value: Map<SyncKey.KeyOfSyncKey, SyncValue>) {
        if (value.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
