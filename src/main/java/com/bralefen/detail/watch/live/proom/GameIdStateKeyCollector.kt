/*
 * Picks one keyed entry out of each incoming sync-value map and forwards it. It emits null when
 * the key is absent or maps to null.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class GameIdStateKeyCollector<in T>(
    private val collector: FlowCollector<@JvmSuppressWildcards T?>,
    private val key: KeyOfSyncKey
) : FlowCollector<Map<KeyOfSyncKey, SyncValue?>> {
    override suspend fun emit(value: Map<KeyOfSyncKey, SyncValue?>) {
        // The cast to T is not checked at runtime, because T is erased.
        collector.emit(value[key] as T?)
    }
}
