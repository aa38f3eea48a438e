/*
 * Builds a StateFlow of the "live_streams" entry for one relateId, read from a shared map of
 * synced values and parsed into a LiveStreamBean.
 */
package com.bralefen.detail.watch.live.syncbiz

import com.bralefen.bean.LiveStreamBean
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

fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.liveStreamsState(
    relateId: String,
    scope: CoroutineScope
) = map {
    // Missing entries are dropped, and a value is parsed again only when its v differs from the
    // previous one; the flow starts as null and runs eagerly in scope.
    val key = SyncKey.KeyOfSyncKey("live_streams", relateId)
    it[key]
}.filterNotNull().distinctUntilChangedBy { it.v }.mapNotNull { syncValue ->
    LiveStreamBean().apply {
        parse(syncValue.data)
    }
}.stateIn(scope, SharingStarted.Eagerly, null)
