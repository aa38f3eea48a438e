/*
 * Derives one live's dynamic layout state from the sync map, mapping each changed entry to a
 * DyLiveLayout or NO_LAYOUT.
 */
package com.bralefen.detail.watch.live.syncbiz

import com.bralefen.proom.virtualview.isEmptyObject
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

fun Flow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.dyLayoutFlow(
    liveId: String,
    syncKey: String,
    scope: CoroutineScope
)
        : StateFlow<SealedLiveLayoutState> {
    val key = SyncKey.KeyOfSyncKey(syncKey, liveId)
    // Missing keys are dropped, which keeps the previous layout. Only a change in v, then any
    // change in the whole value, reaches the mapping.
    return mapNotNull {
        it[key]
    }.distinctUntilChangedBy {
        it.v
    }.distinctUntilChanged().map { value ->
        // only an existing, non-empty layout object counts as a layout
        val data = value.data.takeIf { value.exists() }?.takeIf { !it.isEmptyObject() }
        data?.let {
            DyLiveLayout(
                jsonObject = it
            )
        } ?: NO_LAYOUT
    }.stateIn(
        scope,
        SharingStarted.Eagerly,
        NO_LAYOUT
    )
}
