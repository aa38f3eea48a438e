/*
 * Wraps a layout JSON object and an integer tag, where the default -1 means untagged; desc is read
 * from the JSON once, on first use.
 */
package com.bralefen.detail.watch.live.syncbiz

import org.json.JSONObject

/**
 * 布局
 */
class DyLiveLayout(
    val jsonObject: JSONObject,
    val tag: Int = -1
) : SealedLiveLayoutState() {

    fun getNoTag(): Boolean {
        return tag == -1
    }

    val desc: String by lazy {
        jsonObject.optString("desc")
    }

    override fun toString(): String {
        return "DyLiveLayout(desc='$desc')"
    }
}
