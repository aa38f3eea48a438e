/*
 * Contract for a key manager that also exposes pulled sync values and its current key set.
 */
package com.bralefen.detail.watch.live.sync

import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.Flow

interface ISyncPull : SyncKeyManager {
    fun getSyncValues(): Flow<SyncValue>
    fun keySet(): Set<SyncKey>
}
