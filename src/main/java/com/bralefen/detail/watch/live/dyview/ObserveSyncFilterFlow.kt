/*
 * A flow that collects its source through an ObserveSyncFilterCollector, so collecting it drops
 * empty maps. Each collect starts a new collection of the source.
 */
package com.bralefen.detail.watch.live.dyview

import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSyncFilterFlow(
    private val source: Flow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
) : Flow<Map<SyncKey.KeyOfSyncKey, SyncValue>> {
    override suspend fun collect(collector: FlowCollector<Map<SyncKey.KeyOfSyncKey, SyncValue>>) {
        source.collect(
            collector = ObserveSyncFilterCollector(collector)
        )
    }
}
