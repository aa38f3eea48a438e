package com.bralefen.detail.watch.live.sync

import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn

internal fun buildSyncKeys(
    relateId: String,
    authorId: String,
    isNewProom: Boolean,
    proomId: String?,
    isPartyRoom: Boolean,
    isPersonalRoom : Boolean,
): Set<SyncKey> {
    // Song keys follow the proom id only for a new proom with a non-empty id; otherwise they share
    // relateId with the other room keys.
    val playKey = proomId.takeIf { isNewProom && !it.isNullOrEmpty() } ?: relateId

    val set = mutableSetOf(
        SyncKey("h5_wan", relateId, 0L, false),
        SyncKey("live_layout", relateId, 0L, false),
        SyncKey("room_h5", relateId, 0L, false),
        SyncKey("live_link", relateId, 0L, false),
        SyncKey("live_sticker", relateId, 0L, false),
        SyncKey("link_room_member_setting", relateId, 0L, false),

        SyncKey("buff_price", authorId, 0L, false),
        SyncKey("activity_icon_new", relateId, 0L, false),

        SyncKey("stream", relateId, 0L, false),
        SyncKey("imageOccupy", relateId, 0L, false),
        SyncKey("live_game", relateId, 0L, false),
        SyncKey("live_info", relateId, 0L, false),

        SyncKey("live_layout_rn", relateId, 0L, false),

        // 点歌
        SyncKey("play_song_playlist", playKey, 0L, false),
        SyncKey("play_song_singing", playKey, 0L, false),
        SyncKey("play_song_request", playKey, 0L, false),
        SyncKey("play_song_display_state", playKey, 0L, false),
    )

    if (!isNewProom) {
        set.add(SyncKey("live_layout", relateId, 0L, false))
        set.add(SyncKey("live_link", relateId, 0L, false))
        set.add(SyncKey("live_sticker", relateId, 0L, false))
        set.add(SyncKey("link_room_member_setting", relateId, 0L, false))
        set.add(SyncKey("emperor_worship", relateId, 0L, false))
        set.add(SyncKey("live_streams", relateId, 0L, false))
    } else if (!proomId.isNullOrEmpty()) {
        set.add(SyncKey("p_room", proomId, 0L, false))
        set.add(SyncKey("p_setting", proomId, 0L, false))
        set.add(SyncKey("p_layout", proomId, 0L, false))
        set.add(SyncKey("p_user", proomId, 0L, false))
        set.add(SyncKey("p_game", proomId, 0L, false))
        set.add(SyncKey("p_rank_user2author", proomId, 0L, false))
        set.add(SyncKey("p_boss", proomId, 0L, false))
        set.add(SyncKey("p_t_score_beans_day", proomId, 0L, false))
        set.add(SyncKey("p_income", proomId, 0L, false))
        set.add(SyncKey("p_avatar_frame", proomId, 0L, false))
        // Party rooms never get p_naming, and only personal rooms get p_like.
        if(!isPartyRoom){
            set.add(SyncKey("p_naming", proomId, 0L, false))
        }
        if(isPersonalRoom){
            set.add(SyncKey("p_like", proomId, 0L, false))
        }
    }
    return set
}

/**
 * Exposes the link room id for liveId, read from its live_link sync entry.
 */
internal fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.linkRoomIdState(
    scope: CoroutineScope,
    liveId: String,
): StateFlow<String> {
    val key = SyncKey.KeyOfSyncKey("live_link", liveId)
    // Maps without the key are skipped, so the state keeps the last link room id. The id is read
    // again only when v changes.
    return mapNotNull { it[key] }
        .distinctUntilChangedBy { it.v }
        .map { it.data.optString("link_room_id") ?: "" }
        .stateIn(scope, SharingStarted.Eagerly, "")
}
