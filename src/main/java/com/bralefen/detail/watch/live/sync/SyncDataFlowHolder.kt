/*
 * Pairs a StateFlow of sync values by key with a manager that registers and removes keys.
 */
package com.bralefen.detail.watch.live.sync

import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.StateFlow

interface SyncDataFlowHolder {
    val syncDataFlow: StateFlow<Map<KeyOfSyncKey, SyncValue>>
    val syncKeyManager: SyncKeyManager
}
