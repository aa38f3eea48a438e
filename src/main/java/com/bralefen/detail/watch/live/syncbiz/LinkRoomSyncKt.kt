/*
 * Derives flows from a map of sync values keyed by KeyOfSyncKey. Each function looks up one key
 * built from a fixed type string and an id, and drops emissions where that key is missing. The
 * link flows also skip values whose v is unchanged, then turn the payload into a room id or a
 * SealedLink.
 */
package com.bralefen.detail.watch.live.syncbiz

import com.engine.utils.JSONUtils
import com.bralefen.pk.bean.MultiLinkBean
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Passes through every present value, including repeats that have the same v.
 */
fun Flow<Map<KeyOfSyncKey, SyncValue>>.filterGuardState(liveId: String): Flow<SyncValue> {
    val keyOfSyncKey = KeyOfSyncKey("imageOccupy", liveId)
    return mapNotNull { sync -> sync[keyOfSyncKey] }
}

/**
 * Yields the payload's link_room_id, or an empty string when optString returns null.
 */
fun Flow<Map<KeyOfSyncKey, SyncValue>>.linkIdState(liveId: String): Flow<String> {
    val keyOfSyncKey = KeyOfSyncKey("live_link", liveId)
    return mapNotNull { sync -> sync[keyOfSyncKey] }
        .distinctUntilChangedBy { it.v }
        .map { sync -> sync.data.optString("link_room_id") ?: "" }
}

/**
 * Emits the link room's members, or NO_LINK when the sync value is absent or cannot be parsed.
 */
fun StateFlow<Map<KeyOfSyncKey, SyncValue>>.linkMemberFlow(linkRoomId: String): Flow<SealedLink> {
    val sySyncKey = SyncKey("link_room", linkRoomId, 0L, false)
    val keyOfSyncKey = sySyncKey.keyOfSyncKey
    // A missing key yields no emission at all, rather than NO_LINK.
    return mapNotNull { sync -> sync[keyOfSyncKey] }
        .distinctUntilChangedBy { it.v }
        .map { linkMembers ->
            if (linkMembers.exists()) {
                JSONUtils.fromJson(MultiLinkBean::class.java, linkMembers.data.toString())
                    ?.let { LinkRoom(linkRoomId, it.members ?: emptyList()) } ?: NO_LINK
            } else {
                NO_LINK
            }
        }
}
