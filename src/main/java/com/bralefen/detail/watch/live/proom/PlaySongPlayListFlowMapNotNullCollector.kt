/*
 * Picks the entry stored under key from each incoming map and forwards it to the wrapped
 * collector, so maps lacking a non-null entry produce no emission.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey.KeyOfSyncKey
import kotlinx.coroutines.flow.FlowCollector

class PlaySongPlayListFlowMapNotNullCollector<T>(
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
