/*
 * Builds SyncDAO records and writes each entry of a sync value map through DbManager, stamping
 * every record with the same start and save times. It also logs map entries whose key strings
 * repeat across different map keys.
 */
@file:JvmName("SyncDAOKt")

package com.bralefen.detail.watch.live.sync

import com.bralefen.manager.DbManager
import com.engine.logfile.logMessage
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue

fun newSyncDAO(
    key: String, time: Long, startTime: Long, syncId: String, version: Long, data: String
) = SyncDAO().apply {
    this.key = key
    this.time = time
    this.startTime = startTime
    this.syncId = syncId
    this.version = version
    this.data = data
}

fun logDuplicateKeys(maps: MutableMap<KeyOfSyncKey, SyncValue>) {
    val duplicateKey = mutableSetOf<String>()
    maps.keys.forEach {
        // Only the second and later sightings of a key string reach this branch, and each one logs
        // every entry sharing that string again.
        if (duplicateKey.contains(it.key)) {
            maps.filter { entry -> entry.value.key == it.key }.forEach { entry ->
                logMessage("SyncDAO", "duplicate keyOfKey:${entry.key}")
            }
        } else {
            duplicateKey.add(it.key)
        }
    }
}

fun saveSyncValues(
    startTime: Long, time: Long, maps: MutableMap<KeyOfSyncKey, SyncValue>
) {
    val dbManager = DbManager.getInstance()
    maps.keys.forEach {
        // Cannot be null, since only the map's own keys are looped over.
        val value = maps[it]!!
        dbManager.save(
            newSyncDAO(
                it.key, time, startTime, value.id, value.v, value.data.toString()
            )
        )
    }
}
