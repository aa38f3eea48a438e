/*
 * Turns the shared sync map into a state holding the parsed live-info entry for one relateId.
 */
package com.bralefen.detail.watch.live.syncbiz

import com.engine.utils.JSONUtils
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

fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.liveInfoState(
    relateId: String,
    scope: CoroutineScope
): StateFlow<LiveInfoSync?> {
    val key = SyncKey.KeyOfSyncKey("live_info", relateId)
    // Missing entries are dropped, so the state keeps its last value. Data is re-parsed only when
    // v changes, and null parse results are skipped.
    return map { it[key] }
        .filterNotNull()
        .distinctUntilChangedBy { it.v }
        .mapNotNull { JSONUtils.fromJson(LiveInfoSync::class.java, it.data.toString()) }
        .stateIn(scope, SharingStarted.Eagerly, null)
}
