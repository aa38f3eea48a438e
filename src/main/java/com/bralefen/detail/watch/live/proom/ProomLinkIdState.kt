package com.bralefen.detail.watch.live.proom

import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** The id of the anchors' link of party room [proomId] (its room sync's multi_room_link_id), "" when none. */
fun proomLinkIdState(
    syncFlow: Flow<Map<SyncKey.KeyOfSyncKey, SyncValue?>>,
    proomId: String,
    scope: CoroutineScope,
): StateFlow<String> =
    syncFlow.proomInfoFlow(proomId, scope)
        .map { it?.multi_room_link_id.orEmpty() }
        .stateIn(scope, SharingStarted.Eagerly, "")
