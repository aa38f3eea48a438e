/*
 * A collector that copies into a new map only the entries whose key is in the keys list, and emits
 * that map downstream.
 */
package com.bralefen.detail.watch.live.dyview

import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveSyncMapCollector(
    private val collector: FlowCollector<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
    private val keys: List<SyncKey.KeyOfSyncKey>
) : FlowCollector<Map<SyncKey.KeyOfSyncKey, SyncValue>> {
    override suspend fun emit(value: Map<SyncKey.KeyOfSyncKey, SyncValue>) {
        val newMap = mutableMapOf<SyncKey.KeyOfSyncKey, SyncValue>()
        for (entry in value) {
            if (keys.contains(entry.key)) {
                newMap[entry.key] = entry.value
            }
        }
        // The map is emitted even when no entry matched, so an empty map can reach the next stage.
        collector.emit(newMap)
    }
}
