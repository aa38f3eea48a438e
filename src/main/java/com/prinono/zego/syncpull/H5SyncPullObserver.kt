/*
 * Tracks which sync keys an H5 page wants and binds each key to a room id (live, author, link
 * room, game room or a custom id), then asks MultiSyncPull to start or stop pulling them.
 * setSyncKeys reads liveId and authorId when it runs, so updateSyncIds has to be called first for
 * those keys to start. Link-room and game-room keys whose id is not yet known are held in
 * syncKeySets, and updateRoomId or updateGameRoomId starts them later. Pulled data reaches the
 * page through onData and the listener, and getSyncData reads it from MultiSyncPull's cache.
 */
package com.prinono.zego.syncpull

import android.text.TextUtils
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.detail.watch.live.biz.h5.sync.H5RegisterSyncRequest
import com.bralefen.detail.watch.live.biz.h5.sync.H5SyncCustom
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.SyncValue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class H5SyncPullObserver : SyncPullObserver {
    private val TAG = "H5SyncPullObserver"
    var h5SyncPullListener: H5SyncPullListener? = null
    /**
     * Maps each id type to its current id; the update methods store an empty string when the id is
     * set to null.
     */
    private val syncIds = ConcurrentHashMap<String,String>()
    private val syncKeys = CopyOnWriteArraySet<String>()
    // id type ("liveid", "authorid", ...) -> keys bound to that id
    private val syncKeySets = ConcurrentHashMap<String, HashSet<String>>()
    var linkRoomId: String? = null
    var gameRoomId: String? = null
    var authorId: String? = null
    var liveId: String? = null
    /**
     * Holds keys from registerSync and customIdSync; releaseRoom stops exactly these keys in
     * MultiSyncPull.
     */
    val registerSyncKey = ConcurrentHashMap<String, String>()// <key,id>

    // Collects the keys of the array; when an id is known, each key is also mapped to it
    private fun setSyncKey(keys: JSONArray?, id: String?, keyIdMap: HashMap<String, String>): HashSet<String> {
        val keySet = HashSet<String>()
        keys ?: return keySet
        val hasId = !TextUtils.isEmpty(id)
        for (i in 0 until keys.length()) {
            val key = keys.optString(i)
            if (TextUtils.isEmpty(key)) continue
            syncKeys.add(key)
            keySet.add(key)
            // hasId already rules out null and empty; the null check lets the compiler smart-cast
            // id to String. Example: keys ["a",""] with id "42" gives {"a"} and a->42, while id ""
            // gives {"a"} and leaves the map unchanged.
            if (hasId && id != null) {
                keyIdMap[key] = id
            }
        }
        return keySet
    }

    /**
     * Data that the room received for the H5 page: handed to the page with the [url] it came from.
     */
    fun onData(dataJson: String?, url: String?) {
        // With no listener the data is dropped before it is parsed.
        val listener = h5SyncPullListener ?: return
        try {
            // A null string returns without a call; malformed JSON ends in the catch and the page
            // gets nothing.
            val data = JSONObject(dataJson ?: return)
            data.put("url", url)
            listener.pushSyncPullData2H5(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    fun getSyncData(params: JSONObject?): JSONObject? {
        if (params == null) return null
        val keys = params.optJSONArray("syncKeys") ?: return null
        val result = JSONObject()
        for (i in 0 until keys.length()) {
            val key = keys.optString(i)
            if (TextUtils.isEmpty(key)) continue
            syncKeys.add(key)
            val syncData = MultiSyncPull.instance.mSyncpullDataCache.get(key)
            val data = syncData?.data ?: continue
            result.put(key, data)
        }
        return result
    }

    /**
     * Only "live_link" and "live_game" entries are read, and an absent id field keeps the old id.
     * Unlike updateRoomId, this only records the id and starts no keys.
     */
    override fun onDataChanged(valueMap: HashMap<String, SyncValue>) {
        valueMap.forEach { it ->
            when (it.key) {
                "live_link" -> {
                    val newLinkRoomId: String? = it.value.data.optString("link_room_id", null)
                    if (newLinkRoomId != null) {
                        linkRoomId = newLinkRoomId
                        syncIds["link_room_id"] = newLinkRoomId
                    }
                }
                "live_game" -> {
                    val newGameRoomId: String? = it.value.data.optString("game_room_id", null)
                    if (newGameRoomId != null) {
                        gameRoomId = newGameRoomId
                        syncIds["game_room_id"] = newGameRoomId
                    }
                }
            }
        }
    }

    /**
     * Empties registerSyncKey without removing its keys from MultiSyncPull; releaseRoom does both.
     */
    override fun clear() {
        registerSyncKey.clear()
    }

    /**
     * A missing array gives an empty set, so every call replaces all four entries of syncKeySets.
     * Example: liveId "L1", linkRoomId null, {"liveid":["a"],"link_room_id":["b"]} starts {a:L1},
     * and "b" waits for updateRoomId.
     */
    fun setSyncKeys(params: JSONObject?) {
        params ?: return
        val keyIdMap = hashMapOf<String, String>()
        syncKeySets["liveid"] = setSyncKey(params.optJSONArray("liveid"), liveId, keyIdMap)
        syncKeySets["authorid"] = setSyncKey(params.optJSONArray("authorid"), authorId, keyIdMap)
        syncKeySets["link_room_id"] = setSyncKey(params.optJSONArray("link_room_id"), linkRoomId, keyIdMap)
        syncKeySets["game_room_id"] = setSyncKey(params.optJSONArray("game_room_id"), gameRoomId, keyIdMap)
        // params is parsed a second time to read the custom key/id pairs. These also go into
        // registerSyncKey so that releaseRoom stops them.
        val request = JSONUtils.fromJson(H5RegisterSyncRequest::class.java, params.toString())
        val customIdSync = request?.customIdSync
        if (customIdSync != null && customIdSync.isNotEmpty()) {
            for (custom: H5SyncCustom in customIdSync) {
                keyIdMap[custom.key] = custom.id
                registerSyncKey[custom.key] = custom.id
            }
        }
        if (keyIdMap.size > 0) {
            MultiSyncPull.instance.checkAndStartSyncKeys(keyIdMap)
        }
    }

    fun unSetSyncKeys(params: JSONObject?) {
        // syncKeySets is left as it is, so a later updateRoomId or updateGameRoomId can start a
        // removed link or game key again.
        val request = JSONUtils.fromJson(H5RegisterSyncRequest::class.java, params.toString())
        request?.allKeys?.forEach {
            MultiSyncPull.instance.removeSyncKey(it, true)
            registerSyncKey.remove(it)
        }
    }

    fun registerSync(params: JSONArray?) {
        params?:return
        val registerKeyId = hashMapOf<String, String>()
        for (i in 0 until params.length()) {
            val item = params.optJSONObject(i) ?: continue
            val key = item.optString("key")
            val id = item.optString("id")
            if (key == null || key.isEmpty() || id == null || id.isEmpty()) continue
            // A repeated key keeps its first id and the later one is logged. Example: k->1
            // followed by k->2 starts only {k:1}.
            if (!registerSyncKey.containsKey(key)) {
                registerSyncKey[key] = id
                registerKeyId[key] = id
            } else {
                LogManager.getInstance().log(TAG, "registerSync error:same key = ${key} - ${id}")
            }
        }

        LogManager.getInstance().log(TAG, "registerSync = $registerKeyId")

        // Called even when nothing new was collected.
        MultiSyncPull.instance.checkAndStartSyncKeys(registerKeyId)
    }

    fun unRegisterSync(params: JSONArray?) {
        if (params == null) return
        for (i in 0 until params.length()) {
            val item = params.optJSONObject(i) ?: continue
            val key = item.optString("key")
            val id = item.optString("id")
            // The id must be present even though only the key is used for removal.
            if (key == null || key.isEmpty() || id == null || id.isEmpty()) continue
            registerSyncKey.remove(key)
            LogManager.getInstance().log(TAG, "unRegisterSync = $params")
            MultiSyncPull.instance.removeSyncKey(key, true)
        }
    }

    fun updateGameRoomId(gameId: String?) {
        gameRoomId = gameId
        syncIds["game_room_id"] = gameId ?: ""
        // A null id is still recorded above; after that, nothing is started.
        gameId ?: return
        val keySet = syncKeySets["game_room_id"] ?: return
        val keyIdMap = HashMap<String, String>()
        for (key in keySet) {
            keyIdMap[key] = gameId
        }
        // Every key in the game-room set is started with the new id, e.g. {g1,g2} with "9" gives
        // {g1:9,g2:9}. Keys started under the previous id are not removed here.
        MultiSyncPull.instance.checkAndStartSyncKeys(keyIdMap)
    }

    fun updateRoomId(roomId: String?) {
        linkRoomId = roomId
        syncIds["link_room_id"] = roomId ?: ""
        roomId ?: return
        val keySet = syncKeySets["link_room_id"] ?: return
        val keyIdMap = HashMap<String, String>()
        for (key in keySet) {
            keyIdMap[key] = roomId
        }
        // Same as updateGameRoomId, but for link-room keys.
        MultiSyncPull.instance.checkAndStartSyncKeys(keyIdMap)
    }

    fun updateSyncIds(liveId: String?, authorId: String?) {
        // A null argument keeps the stored id.
        if (liveId != null) {
            syncIds["liveid"] = liveId
            this.liveId = liveId
        }
        if (authorId != null) {
            syncIds["authorid"] = authorId
            this.authorId = authorId
        }
    }

    fun releaseRoom() {
        // Keys from the four id types are stopped only if they are also in registerSyncKey.
        registerSyncKey.forEach {
            MultiSyncPull.instance.removeSyncKey(it.key, true)
        }
        registerSyncKey.clear()
    }

    /** The sync data a page (or the room) asks for with [params]; null when it cannot be read. */
    fun onSyncPull(params: JSONObject?): JSONObject? = try {
        // A JSONException also yields null, so callers cannot tell a parse error from missing
        // params.
        getSyncData(params)
    } catch (e: JSONException) {
        null
    }
}
