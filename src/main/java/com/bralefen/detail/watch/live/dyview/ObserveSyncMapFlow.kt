/*
 * A flow that collects its source through an ObserveSyncMapCollector, so each source map arrives
 * narrowed to the given keys. Each collect starts a new collection of the source.
 */
package com.bralefen.detail.watch.live.dyview

import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSyncMapFlow(
    private val source: Flow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
    private val keys: List<SyncKey.KeyOfSyncKey>,
) : Flow<Map<SyncKey.KeyOfSyncKey, SyncValue>> {
    override suspend fun collect(collector: FlowCollector<Map<SyncKey.KeyOfSyncKey, SyncValue>>) {
        source.collect(
            collector = ObserveSyncMapCollector(collector, keys)
        )
    }
}
