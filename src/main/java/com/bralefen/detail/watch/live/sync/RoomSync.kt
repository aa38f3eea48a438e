package com.bralefen.detail.watch.live.sync

import com.engine.logfile.logMessage
import com.bralefen.detail.watch.live.biz.sync.fetchSyncValues
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.shareIn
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

    /**
     * Each pull reports seconds since entering the room, or -1 when no entry time is marked. For
     * example, marked 90500 ms ago gives 90.
     */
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

    private var syncing: Boolean = false

    /**
     * syncPull和syncPush两个数据源通过SyncCenter合并得到最终的结果
     */
    private val syncCenter = SyncCenter(syncPull, syncPush, scope)

    // Only values arriving while syncing are passed on
    private val filteredValues = syncCenter.getSyncValueFlow()
        .filter { syncing }
        .shareIn(scope, SharingStarted.Eagerly, replay = 0)

    private var lastInRoomTime = -1L

    private val roomKeys = setOf("link_room")

    override fun setSyncKeys(syncKeys: Set<SyncKey>, replace: Boolean, syncNow: Boolean) {
        syncPull.setSyncKeys(syncKeys, replace, syncNow)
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
        syncJob?.takeIf { it.isActive }?.cancel()
        stopSync()
        // Once cleared, filteredValues drops everything the sync center still emits.
        syncing = false
    }

    fun getRelateId() = relateId

    /**
     * 获取当前生效的SyncValue集合
     */
    fun getSyncStates(): StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>> = syncCenter.getSyncStates()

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
        // Keys are set without fetching, so the first pull happens at startSync below, after the
        // collector is running.
        syncPull.setSyncKeys(initKeys, replace = true, syncNow = false)
        // A previous collector is cancelled first so only one reacts to link room id changes.
        syncJob?.takeIf { it.isActive }?.cancel()
        syncing = true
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
        // An empty id drops the link room keys. Any other id rebuilds them for that room.
        if (linkRoomId.isEmpty()) {
            removeSyncKeys(roomKeys)
        } else {
            val syncKeys = buildSyncKeys(linkRoomId)
            setSyncKeys(syncKeys)
        }
    }

    companion object {
        private const val TAG = "RoomSync"
    }
}
