/*
 * Forwards the sync value found under one fixed key in each incoming map.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class MusicRequestStateKeyCollector<in T>(
    private val collector: FlowCollector<@JvmSuppressWildcards T?>,
    private val key: KeyOfSyncKey
) : FlowCollector<Map<KeyOfSyncKey, SyncValue?>> {
    override suspend fun emit(value: Map<KeyOfSyncKey, SyncValue?>) {
        // An absent key emits null, and the cast to T is not checked at runtime.
        collector.emit(value[key] as T?)
    }
}
