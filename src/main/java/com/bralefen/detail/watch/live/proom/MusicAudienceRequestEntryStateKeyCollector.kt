/*
 * Selects the sync value stored under one key from each incoming map and forwards it.
 */
package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class MusicAudienceRequestEntryStateKeyCollector<in T>(
    private val collector: FlowCollector<@JvmSuppressWildcards T?>,
    private val key: KeyOfSyncKey
) : FlowCollector<Map<KeyOfSyncKey, SyncValue?>> {
    override suspend fun emit(value: Map<KeyOfSyncKey, SyncValue?>) {
        // A missing key and a null entry both emit null, and the unchecked cast lets any T
        // through.
        collector.emit(value[key] as T?)
    }
}
