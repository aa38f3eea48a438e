/*
 * Forwards to the wrapped collector only the non-null entry under key from each incoming map; maps
 * without such an entry emit nothing.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey.KeyOfSyncKey
import kotlinx.coroutines.flow.FlowCollector

class ProomInfoFlowMapNotNullCollector<T>(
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
