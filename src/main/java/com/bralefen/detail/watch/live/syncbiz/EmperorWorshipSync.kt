/*
 * Builds a state flow of emperor worship data for one related id from a shared map of sync
 * entries. Map updates without an entry under that key are dropped, failed parses are skipped, and
 * sharing starts eagerly in the given scope, holding null until a first entry parses.
 */
package com.bralefen.detail.watch.live.syncbiz

import com.engine.utils.JSONUtils
import com.bralefen.detail.emperor.EmperorWorshipSyncData
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.emperorWorshipState(relateId: String, scope: CoroutineScope): StateFlow<EmperorWorshipSyncData?> {
    val key = SyncKey.KeyOfSyncKey("emperor_worship", relateId)
    return this
        .map {
            it[key]
        }
        .filterNotNull()
        .distinctUntilChangedBy {
            // A repeated v value skips reparsing, even if data differs.
            it.v
        }
        .mapNotNull {
            JSONUtils.fromJson(EmperorWorshipSyncData::class.java, it.data.toString())
        }
        .stateIn(scope, SharingStarted.Eagerly, null)
}
