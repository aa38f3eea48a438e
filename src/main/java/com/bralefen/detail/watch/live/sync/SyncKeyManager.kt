/*
 * Registers and removes sync keys; registration defaults both replace and syncNow to true.
 */
package com.bralefen.detail.watch.live.sync

import com.prinono.zego.SyncKey

interface SyncKeyManager {
    fun registerSyncKey(syncKeys: Set<SyncKey>, replace: Boolean = true, syncNow: Boolean = true)
    fun removeSyncKeys(keys: Set<String>)
}
