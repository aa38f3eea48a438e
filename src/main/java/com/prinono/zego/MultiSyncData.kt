package com.prinono.zego

/**
 * One result of the room's sync pull: the server time it was taken at and the values that came
 * with it, by sync key (for example "live_info", "p_like", "link_room").
 */
class MultiSyncData(val time: Long, val values: Map<String, SyncValue>) {

    /** The value of key in this result, or null when the result has none. */
    fun getSyncValue(key: String): SyncValue? = values[key]

    override fun toString(): String = "MultiSyncData(time=$time, keys=${values.keys})"
}
