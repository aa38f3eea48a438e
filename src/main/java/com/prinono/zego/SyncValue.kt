/*
 * Pairs a SyncKey with its JSON data, an optional bean and a callfreq defaulting to 0; id, key, v
 * and exists read through to the key, so later changes to its v or exist show here.
 */
package com.prinono.zego

import android.text.TextUtils
import kotlin.jvm.JvmOverloads
import org.json.JSONObject

data class SyncValue @JvmOverloads constructor(
    val syncKey: SyncKey,
    val data: JSONObject,
    val bean: Any?,
    val callfreq: Long = 0
) {

    val id: String
        get() = syncKey.id
    val key: String
        get() = syncKey.key
    val v: Long
        get() = syncKey.v

    fun exists(): Boolean {
        return syncKey.exist
    }


    fun <T> getBean(type: Class<T>): T? {
        // Matches the exact runtime class only, so an instance of a subclass of type yields null.
        return if (bean != null && bean.javaClass == type) bean as T else null
    }

    fun sameSync(id: String?): Boolean {
        return TextUtils.equals(id, syncKey.id)
    }
}
