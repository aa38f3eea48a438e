/*
 * Turns sync JSON into SyncValue and MultiSyncData, and fetches sync values from the server.
 * fetchSyncValues posts the requested keys and adds optional duration and room_act_id query
 * parameters. It parses each object in the response's "data" with parseSyncValue and resumes the
 * suspended caller with the resulting set. A missing body or an HTTP failure both give an empty
 * set. parseMultiSyncData uses the same per-key parser on an already-received object.
 */
@file:JvmName("LiveSyncServiceKt")

package com.bralefen.detail.watch.live.biz.sync

import android.net.Uri
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.manager.RequestIdPool
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonAsyncRequestListener
import com.bralefen.network.Request.JsonPostRequest
import com.prinono.zego.MultiSyncData
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Each key whose value is a JSON object becomes a SyncValue, and other entries are dropped. If
 * anything throws, the whole result is null rather than a partial map.
 */
internal fun parseMultiSyncData(json: JSONObject, time: Long): MultiSyncData? {
    try {
        val keyValues = json.keys().asSequence().map {
            parseSyncValueEntry(json, it)
        }.filterNotNull().toList().map {
            it.key to it
        }.toMap()
        return MultiSyncData(time, keyValues)
    } catch (e: Throwable) {
        // 解析失败返回null
    }
    return null
}

private fun parseSyncValueEntry(
    jsonObject: JSONObject, key: String
): SyncValue? {
    return jsonObject.optJSONObject(key)?.let { parseSyncValue(it, key) }
}

/**
 * Missing fields fall back to defaults. For example {"v":3} under "gift" gives SyncKey("gift", "",
 * 3, false), empty data and callfreq 0.
 */
internal fun parseSyncValue(keyJson: JSONObject, key: String): SyncValue? {
    return try {
        val callFreq = keyJson.optLong("callfreq", 0)
        val exists = keyJson.optBoolean("exists", false)
        val id = keyJson.optString("id", "")
        val version = keyJson.optLong("v", 0)
        val data = keyJson.optJSONObject("data") ?: JSONObject()
        SyncValue(SyncKey(key, id, version, exists), data, null, callFreq)
    } catch (e: Throwable) {
        null
    }
}


/**
 * The coroutine suspends until a listener callback resumes it. The isActive checks stop a resume
 * after cancellation. No cancellation handler is registered, so a cancelled caller's request still
 * completes.
 */
internal suspend fun fetchSyncValues(
    keySet: Set<SyncKey>,
    relateId: String,
    duration: Long,
): Set<SyncValue> = suspendCancellableCoroutine { continuation ->
    val listener = object : JsonAsyncRequestListener {
        override fun onAsyncResponse(module: JSONObject?) {
            // Without a body this resumes with an empty set, as a failure does.
            if (module == null) {
                continuation.takeIf { it.isActive }?.resume(emptySet())
                return
            }
            val dataObject = module.optJSONObject("data") ?: JSONObject()
            val httpTimestamp = module.optLong("time")
            val dataMap = hashMapOf<String, SyncValue>()
            var duration = Long.MAX_VALUE
            val keys = dataObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Entries that are not JSON objects, or that fail to parse, are left out of the
                // result.
                val keySyncValue = dataObject.optJSONObject(key)?.let {
                    parseSyncValue(it, key)
                }
                if (keySyncValue != null) {
                    if (keySyncValue.callfreq < duration) {
                        duration = keySyncValue.callfreq
                    }
                    dataMap[key] = keySyncValue
                }
            }
            continuation.takeIf { it.isActive }
                ?.resume(dataMap.values.toSet())
            // The server time is recorded after the caller is resumed. optLong gives 0 when "time"
            // is absent.
            LashouSubscriptManager.getInstance().updateSyncTime(httpTimestamp)
        }

        override fun onResponse(module: JSONObject?) {
        }

        override fun onFailure(
            error: HttpError?,
            result: Int,
            message: String?,
            module: JSONObject?,
        ) {
            continuation.takeIf { it.isActive }?.resume(emptySet())
        }
    }
    val send = JSONObject().apply {
        val keyArray = JSONArray()
        // map is used only for its side effect: each key's toJSON is appended in the set's
        // iteration order.
        keySet.map { keyArray.put(it.toJSON()) }
        put("data", keyArray)
    }
    var url = Uri.parse(HttpConstant.Sync.URL).buildUpon()
    // A duration of zero or less leaves the parameter off. For example, 0 sends no duration and
    // 5000 sends duration=5000.
    if (duration > 0) {
        url = url.appendQueryParameter("duration", duration.toString())
    }
    // room_act_id is added only when the pool holds one for this relateId.
    val roomId = RequestIdPool.getInstance().getRoomActId(relateId)
    if (roomId != null) {
        url = url.appendQueryParameter("room_act_id", roomId)
    }
    val request = JsonPostRequest(url.build().toString(), listener, send.toString())
    HttpClient.executeAsync(request)
}
