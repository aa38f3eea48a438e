/*
 * Syncs one room by merging a pull source with pushed values in a SyncCenter. The pull's fetch
 * call sends the registered keys, the room id and the seconds spent in the room. While a sync
 * runs, a collector watches this room's live_link state and adds or removes the link_room key as
 * the linked room id changes. The top-level buildSyncKeys picks the initial keys from the room
 * kind.
 */
package com.bralefen.detail.watch.live.sync

import com.bralefen.detail.watch.live.biz.sync.fetchSyncValues
import com.engine.logfile.logMessage
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 对某一个房间的设置
 * RoomSync和SyncPull一一对应
 */
class RoomSync(
    private val relateId: String,
    private val syncPush: Flow<SyncValue>,
    private val scope: CoroutineScope
) : SyncKeyManager {

    private val syncPull = SyncPull(
        { keys ->
            val inRoomSec = if (lastInRoomTime > 0) {
                (System.currentTimeMillis() - lastInRoomTime) / 1000
            } else {
                -1L
            }
            fetchSyncValues(keys, relateId, inRoomSec)
        },
        scope
    )

    /**
     * Gate read by filteredValues: true only from startSync until endSync.
     */
    private var syncing: Boolean = false

    /**
     * syncPull和syncPush两个数据源通过SyncCenter合并得到最终的结果
     */
    private val syncCenter = SyncCenter(syncPull, syncPush, scope)

    // Only values arriving while syncing are passed on
    private val filteredValues = syncCenter.syncFlow
        .filter { syncing }
        .shareIn(scope, SharingStarted.Eagerly, replay = 0)

    /**
     * Millisecond entry timestamp, where -1 means unknown. The fetch lambda reads it each time it
     * runs, not at construction.
     */
    private var lastInRoomTime = -1L

    private val roomKeys = setOf("link_room")

    override fun registerSyncKey(syncKeys: Set<SyncKey>, replace: Boolean, syncNow: Boolean) {
        syncPull.registerSyncKey(syncKeys, replace, syncNow)
    }

    override fun removeSyncKeys(keys: Set<String>) {
        syncPull.removeSyncKeys(keys)
    }

    private var syncJob: Job? = null

    /**
     * 停止拉取同步数据
     */
    fun stopSync() {
        syncPull.reset()
    }

    fun endSync() {
        logMessage(TAG, "endSync:relateId:${relateId}")
        // The collector is cancelled before the reset so it cannot register link_room keys on the
        // stopped pull.
        syncJob?.takeIf { it.isActive }?.cancel()
        stopSync()
        syncing = false
    }

    fun getRelateId() = relateId

    /**
     * 获取当前生效的SyncValue集合
     */
    fun getSyncStates(): StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>> = syncCenter.syncStateFlow

    fun buildSyncKeys(linkRoomId: String): Set<SyncKey> {
        return roomKeys.map { SyncKey(it, linkRoomId, 0L, false) }.toSet()
    }

    fun resetInRoomTime() {
        lastInRoomTime = -1
    }

    fun markInRoomTime() {
        lastInRoomTime = System.currentTimeMillis()
    }

    /**
     * 开始拉取
     */
    suspend fun startSync(initKeys: Set<SyncKey>, isInRoom: Boolean) {
        logMessage(TAG, "startSync:isInRoom:${isInRoom} relateId:${relateId}")
        if (isInRoom) {
            lastInRoomTime = System.currentTimeMillis()
        }
        // Replaces any keys left from an earlier sync. syncNow is false, so pulling starts with
        // the syncPull.startSync call at the end.
        syncPull.registerSyncKey(initKeys, replace = true, syncNow = false)
        // Only one link-room collector runs at a time; any earlier one is cancelled before syncJob
        // is replaced.
        syncJob?.takeIf { it.isActive }?.cancel()
        syncing = true
        // The state starts as an empty id, so the first collected value removes stale link_room
        // keys before a real id arrives.
        syncJob = scope.launch {
            getSyncStates()
                .linkRoomIdState(this, getRelateId())
                .collect {
                    onLinkRoomIdChanged(it)
                }
        }
        syncPull.startSync()
    }

    private fun onLinkRoomIdChanged(linkRoomId: String) {
        // An empty id drops the link_room keys. Otherwise link_room is registered for the new id,
        // e.g. id r1 gives SyncKey("link_room", "r1", 0L, false).
        if (linkRoomId.isEmpty()) {
            removeSyncKeys(roomKeys)
        } else {
            val syncKeys = buildSyncKeys(linkRoomId)
            registerSyncKey(syncKeys)
        }
    }

    companion object {
        private const val TAG = "RoomSync"
    }
}

/**
 * Builds a room's initial keys: buff_price is scoped to authorId, the song keys to playKey and the
 * rest to relateId. Rooms that are not new proom add extra live keys. A new proom with a non-empty
 * proomId adds the p_ keys, leaving out p_naming for party rooms and adding p_like only for
 * personal rooms.
 */
internal fun buildSyncKeys(
    relateId: String,
    authorId: String,
    isNewProom: Boolean,
    proomId: String?,
    isPartyRoom: Boolean,
    isPersonalRoom : Boolean,
): Set<SyncKey> {
    // proomId is used only for a new proom with a non-empty id; isNewProom true with an empty
    // proomId falls back to relateId.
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
 * Exposes the link_room_id held in this room's live_link value as a StateFlow that starts as an
 * empty string.
 */
internal fun StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>.linkRoomIdState(
    scope: CoroutineScope,
    liveId: String,
): StateFlow<String> {
    val key = SyncKey.KeyOfSyncKey("live_link", liveId)
    // Values whose version v repeats are skipped, and StateFlow ignores equal strings, so a new v
    // with the same link_room_id emits nothing. A null id becomes empty.
    return mapNotNull { it[key] }
        .distinctUntilChangedBy { it.v }
        .map { it.data.optString("link_room_id") ?: "" }
        .stateIn(scope, SharingStarted.Eagerly, "")
}
