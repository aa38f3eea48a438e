package com.bralefen.live.sync

import com.bralefen.base.rn.calculator.KeyOfSyncKey
import com.bralefen.base.rn.calculator.RNGetSyncCallback
import com.bralefen.base.rn.calculator.RNGetSyncParam
import com.bralefen.base.rn.calculator.RNRegisterSyncParam
import com.bralefen.base.rn.utils.toWritableMap
import com.facebook.react.bridge.WritableMap
import com.prinono.zego.MultiSyncData
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.SyncValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * The sync data of one React Native page (uuid) of the room relateId: the page asks for values
 * with get_sync and names the keys it wants pushed with register_sync.
 */
class RNGetSyncCallbackImpl(val uuid: String, val relateId: String) : RNGetSyncCallback {

    /** The keys that the page registered last; empty until it registers. */
    @Volatile
    var syncKeys: List<KeyOfSyncKey> = emptyList()
        private set

    /** The cached values of the asked keys whose id matches; keys without a value are left out. */
    override suspend fun handleGetSync(param: RNGetSyncParam): JSONArray? {
        val result = JSONArray()
        param.customIdSync?.forEach { key ->
            val value = MultiSyncPull.instance.getSyncCacheByKey(key.key)
            if (value != null && value.sameSync(key.id)) {
                result.put(syncValueToJson(value))
            }
        }
        return result
    }

    override fun onRegisterSync(param: RNRegisterSyncParam) {
        syncKeys = param.syncKeys
    }
}

/** One sync value in the form of a sync response item: key, id, v, exists and data. */
fun syncValueToJson(value: SyncValue): JSONObject {
    val json = JSONObject()
    json.put("key", value.key)
    json.put("id", value.id)
    json.put("v", value.v)
    json.put("exists", value.exists())
    json.put("data", value.data)
    return json
}

fun syncValueToMap(value: SyncValue): WritableMap = syncValueToJson(value).toWritableMap()

/** The values of syncData whose key and id the page of callback registered. */
fun collectSyncValues(syncData: MultiSyncData, callback: RNGetSyncCallbackImpl): List<SyncValue> =
    callback.syncKeys.mapNotNull { key -> syncData.getSyncValue(key.key)?.takeIf { it.sameSync(key.id) } }
