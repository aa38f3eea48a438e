package com.prinono.zego

/**
 * One result of the room's sync pull: the server time it was taken at and the values that came
 * with it, by sync key (for example "live_info", "p_like", "link_room").
 */
class MultiSyncData(val time: Long, values: Map<String, SyncValue>) {

    /** The values of this result, by sync key. */
    val values: MutableMap<String, SyncValue> = LinkedHashMap(values)

    /** The value of key in this result, or null when the result has none. */
    fun getSyncValue(key: String): SyncValue? = values[key]

    override fun toString(): String = "MultiSyncData(time=$time, keys=${values.keys})"
}
