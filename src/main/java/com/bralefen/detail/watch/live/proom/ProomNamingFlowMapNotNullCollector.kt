/*
 * Looks up key in each incoming map and emits the entry downstream only when it is non-null;
 * absent entries produce no emission at all.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey.KeyOfSyncKey
import kotlinx.coroutines.flow.FlowCollector

class ProomNamingFlowMapNotNullCollector<T>(
    private val collector: FlowCollector<Any?>,
    private val key: KeyOfSyncKey
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val map = value as Map<KeyOfSyncKey, T>
        val t = map[key]
        if (null != t) {
            collector.emit(t)
        }
    }
}
