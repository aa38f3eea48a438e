/*
 * Identifies a synced item by key and id, with a mutable version v and an existence flag. Because
 * v and exist take part in SyncKey equality, KeyOfSyncKey keeps only key and id for matching, and
 * toJSON writes key, v and id but not exist.
 */
package com.prinono.zego

import org.json.JSONException
import org.json.JSONObject

data class SyncKey(val key: String, val id: String, var v: Long, var exist: Boolean) {
    /**
     * A new instance is built on each read, compared by value as a data class.
     */
    val keyOfSyncKey: KeyOfSyncKey
        get() = KeyOfSyncKey(key, id)

    data class KeyOfSyncKey(val key: String, val id: String) {
        companion object {
            /** The room-wide lists of the anchors (and party rooms) still live, and the stage-state switch. */
            @JvmField
            val REAL_KEYS = KeyOfSyncKey("real_keys", "")
            @JvmField
            val HJ_REAL_KEYS = KeyOfSyncKey("hj_real_keys", "")
            @JvmField
            val ON_STAGE_STATE_CHANGE = KeyOfSyncKey("on_stage_state_change", "")
        }
    }

    @Throws(JSONException::class)
    fun toJSON(): JSONObject {
        val json = JSONObject()
        json.put("key", this.key)
        json.put("v", v)
        json.put("id", this.id)
        return json
    }
}
