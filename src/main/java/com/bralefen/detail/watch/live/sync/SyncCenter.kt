package com.bralefen.detail.watch.live.sync

import com.engine.logfile.logMessage
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

class SyncCenter(private val syncPull: ISyncPull, pushFlow: Flow<SyncValue>, scope: CoroutineScope) :
    SyncKeyManager {

    companion object;

    private val syncValues = mutableMapOf<KeyOfSyncKey, SyncValue>()

    /**
     * Pulled and pushed values are merged, and stale ones are dropped. Eager sharing starts
     * collection at construction, so versions are recorded even with no subscriber.
     */
    val syncFlow: SharedFlow<SyncValue> = merge(syncPull.getSyncValues(), pushFlow)
        .filter {
            // Only pass values that are unregistered or newer than the registered version
            val targetSyncKey =
                syncPull.keySet().find { syncKey -> syncKey.keyOfSyncKey == it.syncKey.keyOfSyncKey }
            (null == targetSyncKey || (targetSyncKey.exist || it.exists() || targetSyncKey.v != 0L) && targetSyncKey.v < it.v).also { isNew ->
                if (!isNew) {
                    logMessage(
                        "SyncCenter",
                        "drop ${it.key},v:${it.v}, id:${it.id}, existId:${targetSyncKey?.id}"
                    )
                } else if (null == targetSyncKey) {
                    logMessage("SyncCenter", "get unRegister key:${it.key},v:${it.v},id:${it.id}")
                }
            }
        }.onEach {
            // Absent values register version 0, so later absent values for the same key are
            // dropped until one that exists arrives.
            val targetV = if (it.exists()) it.v else 0L
            "newVersion,key:${it.key},v:${targetV}"
            // Re-registering with replace makes the next filter check compare against this
            // version.
            registerSyncKey(
                setOf(SyncKey(it.key, it.id, targetV, it.exists())), replace = true
            )
            syncValues[it.syncKey.keyOfSyncKey] = it
        }.onEach {
            "getNewSync key:${it.syncKey},v:${it.v}"
        }.shareIn(scope, SharingStarted.Eagerly)

    /**
     * At most one entry is kept per key string, even if ids differ. For example, a later value for
     * the same key with a different id evicts the earlier entry. It collects from construction, as
     * syncFlow records versions from then: a value it missed would never come again.
     */
    val syncStateFlow: StateFlow<Map<KeyOfSyncKey, SyncValue>> =
        syncFlow.scan(emptyMap<KeyOfSyncKey, SyncValue>()) { result, value ->
            result.filter { it.key.key != value.key } + (value.syncKey.keyOfSyncKey to value)
        }.stateIn(scope, SharingStarted.Eagerly, emptyMap())

    override fun registerSyncKey(syncKeys: Set<SyncKey>, replace: Boolean, syncNow: Boolean) {
        syncPull.registerSyncKey(syncKeys, replace, syncNow)
    }

    override fun removeSyncKeys(keys: Set<String>) {
        syncPull.removeSyncKeys(keys)
    }
}
