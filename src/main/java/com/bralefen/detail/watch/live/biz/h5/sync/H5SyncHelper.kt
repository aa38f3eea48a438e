/*
 * Registers the sync keys that an H5 request asks for and passes changed sync values back through
 * onNewSync. registerSync registers live, author, party room and custom ids right away. It only
 * stores link, game and multi-room link id sets; coroutines started on the first call register
 * those once the matching room id flow is non-empty. Every registration goes through
 * registerSyncKeys, which calls the SyncKeyManager and also adds the key to customSyncKeys, the
 * set the shared sync flow is filtered by before versions are compared. dataFor reads current
 * values directly, and unregisterSync removes keys from the manager.
 */
package com.bralefen.detail.watch.live.biz.h5.sync

import com.engine.logfile.logMessage
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.sync.SyncKeyManager
import com.bralefen.detail.watch.live.sync.linkRoomIdState
import com.bralefen.detail.watch.live.proom.gameIdState
import com.bralefen.detail.watch.live.proom.proomLinkIdState
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncKey.KeyOfSyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.update
import org.json.JSONObject

class H5SyncHelper(
    holder: SyncDataFlowHolder,
    private val liveId: String,
    private val proomId: String,
    private val authorId: String,
    private val scope: CoroutineScope,
    val onNewSync: (Map<String, JSONObject>) -> Unit,
) {
    private val syncKeyManager: SyncKeyManager = holder.syncKeyManager

    val syncValues: StateFlow<Map<KeyOfSyncKey, SyncValue>> = holder.syncDataFlow

    private var pendingRoomIds: List<String> = emptyList()

    /**
     * Each of these three flows is only read through a non-empty filter, so keys that depend on it
     * are not registered until it holds a value.
     */
    private val linkRoomId = holder.syncDataFlow.linkRoomIdState(scope, liveId)
    private val multiRoomLinkId = proomLinkIdState(holder.syncDataFlow, proomId, scope)
    private val currentRoomId: StateFlow<String> = holder.syncDataFlow.gameIdState(liveId, scope)
    /**
     * These three sets are replaced as a whole by each request that carries a non-empty list. They
     * are not merged with the previous set.
     */
    private val linkRoomIds = MutableStateFlow(emptySet<String>())
    private val gameRoomIds = MutableStateFlow(emptySet<String>())
    private val multiRoomLinkIds = MutableStateFlow(emptySet<String>())
    /**
     * Holds every key passed through registerSyncKeys; only values for these keys reach onNewSync.
     */
    private val customSyncKeys = MutableStateFlow(emptySet<KeyOfSyncKey>())

    /**
     * Set before observeKeyAndId runs, so later registerSync calls reuse the coroutines that are
     * already running.
     */
    private var observing = false

    /**
     * Launches four coroutines in scope; the chained let only orders the launches and returns the
     * last Job. Each combine registers again whenever its id set or room id changes. For example,
     * game ids {a,b} with room "r" register a and b against "r", and if the room becomes "s" they
     * are registered against "s".
     */
    private fun observeKeyAndId(): Job {
        return scope.launch {
            linkRoomIds.filter {
                it.isNotEmpty()
            }.combine(linkRoomId.filter {
                it.isNotEmpty()
            }) { roomIds, linkRoomId ->
                registerSyncKeys(roomIds.map { roomId ->
                    SyncKey(roomId, linkRoomId, 0L, false)
                }.toSet())
            }.collect()
        }.let {
            scope.launch {
                gameRoomIds.filter {
                    it.isNotEmpty()
                }.combine(currentRoomId.filter {
                    it.isNotEmpty()
                }) { roomIds, currentRoomId ->
                    registerSyncKeys(roomIds.map {
                        SyncKey(it, currentRoomId, 0L, false)
                    }.toSet())
                }.collect()
            }
        }.let {
            scope.launch {
                // multi_room_link_id keys are registered for the party room's anchors' link id.
                multiRoomLinkIds.filter {
                    it.isNotEmpty()
                }.combine(multiRoomLinkId.filter {
                    it.isNotEmpty()
                }) { roomIds, multiRoomLinkId ->
                    registerSyncKeys(roomIds.map {
                        SyncKey(it, multiRoomLinkId, 0L, false)
                    }.toSet())
                }.collect()
            }
        }.let {
            scope.launch {
                // Combining with customSyncKeys makes keys registered later show up without
                // restarting; distinctUntilChanged drops emissions whose filtered map is equal to
                // the previous one.
                val flow = syncValues.combine(customSyncKeys) { syncValues, customKeys ->
                    syncValues.filterKeys { customKeys.contains(it) }
                }.distinctUntilChanged()
                // Accumulates the last seen version per key and only forwards keys whose version grew
                flow.scan(emptyMap<String, Long>()) { acc, item ->
                    val newItems = item.filter {
                        // Compares versions by key string. With acc {a:3}, a value for a with v 3
                        // is skipped, v 4 is forwarded, and a key missing from acc is always
                        // forwarded.
                        val lastV = acc[it.key.key]
                        lastV == null || lastV < it.value.v
                    }
                    if (newItems.isNotEmpty()) {
                        val keys = newItems.keys
                        // Keys whose value has null data are left out, so onNewSync can receive
                        // fewer entries than the log line lists.
                        val jsonObj = LinkedHashMap<String, JSONObject>()
                        keys.forEach { key ->
                            item[key]?.data?.let { data ->
                                jsonObj[key.key] = data
                            }
                        }
                        logMessage("H5SyncHelper", "onNewSync:" + keys.joinToString(",") { key ->
                            key.key + "-" + newItems[key]?.v
                        })
                        onNewSync(jsonObj)
                    }
                    // The accumulator is rebuilt from the whole current map, so a key that drops
                    // out is forgotten and is forwarded again when it comes back.
                    item.map { it.key.key to it.value.v }.toMap()
                }.collect()
            }
        }
    }

    /**
     * Any existing entry with the same key string is replaced. Registering (a, "r") and then (a,
     * "s") leaves only the "s" entry in customSyncKeys.
     */
    private fun registerSyncKeys(newSyncKeys: Set<SyncKey>) {
        logSyncKeys("registerAndSaveSyncKey", newSyncKeys)
        syncKeyManager.registerSyncKey(newSyncKeys, true)
        val keys = newSyncKeys.map { it.key }.toSet()

        customSyncKeys.update {
            val oldKeys = it.filter { oldSyncKey ->
                !keys.contains(oldSyncKey.key)
            }
            val newKeys = (oldKeys + newSyncKeys.map { it.keyOfSyncKey }).toSet()
            val showText = newKeys.joinToString(",")
            val message = "after register:" + showText
            newKeys
        }
    }

    /**
     * Indexes all current values by key string, where a later value with the same key wins. Ids
     * with no value map to an empty JSONObject, so the result always has exactly one entry per
     * requested id.
     */
    fun dataFor(keySet: Set<String>): Map<String, JSONObject> {
        return syncValues.value.values.associateBy { syncValue ->
            syncValue.syncKey.key
        }.let {
            keySet.associateWith { id ->
                it[id]?.data ?: JSONObject()
            }
        }
    }

    fun logSyncKeys(preFix: String, keySet: Set<SyncKey>) {
        // Only builds the message text
        val message = preFix + ":" + keySet.joinToString(",") { it.keyOfSyncKey.toString() }
    }

    fun registerSync(h5Sync: H5RegisterSyncRequest) {
        val liveIds = h5Sync.liveid?.takeIf {
            it.isNotEmpty()
        }?.map {
            SyncKey(it, liveId, 0L, false)
        } ?: emptyList()
        val authorIds = h5Sync.authorid?.map {
            SyncKey(it, authorId, 0L, false)
        } ?: emptyList()
        val proomids = h5Sync.proomid?.takeIf {
            it.isNotEmpty()
        }?.map {
            SyncKey(it, proomId, 0L, false)
        } ?: emptyList()

        val simpleIds = liveIds + authorIds + proomids
        registerSyncKeys(simpleIds.toSet())

        // A null or empty list leaves the previously stored set in place.
        h5Sync.link_room_id?.takeIf {
            it.isNotEmpty()
        }?.let { roomIds ->
            linkRoomIds.update {
                roomIds.toSet()
            }
        }

        h5Sync.game_room_id?.takeIf {
            it.isNotEmpty()
        }?.let { roomIds ->
            gameRoomIds.update {
                roomIds.toSet()
            }
        }

        // Each custom entry carries both its key and its id, unlike the lists above, which pair
        // with this helper's own ids.
        h5Sync.customIdSync?.takeIf {
            it.isNotEmpty()
        }?.map {
            SyncKey(it.key, it.id, 0L, false)
        }?.toSet().also {
            if (it != null) {
                registerSyncKeys(it)
            }
        }

        h5Sync.multi_room_link_id?.takeIf {
            it.isNotEmpty()
        }?.let {
            multiRoomLinkIds.update { _ ->
                it.toSet()
            }
        }

        if (!observing) {
            observing = true
            observeKeyAndId()
        }
    }

    /**
     * Only removes keys from the manager. customSyncKeys and the stored id sets keep their
     * entries, so the room coroutines can register these keys again when a room id changes.
     */
    fun unregisterSync(h5Sync: H5RegisterSyncRequest) {
        val syncKeys = h5Sync.allKeys
        logMessage("H5SyncHelper", "unregisterSync:" + syncKeys.joinToString(","))
        syncKeyManager.removeSyncKeys(syncKeys)
    }

    companion object
}
