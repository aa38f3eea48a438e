/*
 * Extracts the value under key from each incoming map and emits it downstream only when present
 * and non-null; other maps are silently skipped.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey.KeyOfSyncKey
import kotlinx.coroutines.flow.FlowCollector

class PlaySongingFlowMapNotNullCollector<T>(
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
