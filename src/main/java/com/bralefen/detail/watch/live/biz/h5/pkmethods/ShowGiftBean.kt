/*
 * Carries a gift-showing request whose optional JSON payload is exposed as a string only when it
 * contains the KEY_PK_INFO entry.
 */
package com.bralefen.detail.watch.live.biz.h5.pkmethods

import org.json.JSONObject

data class ShowGiftBean(
    val uid: String,
    val type: Int,
    val pk: JSONObject?,
    ) {
    companion object {
        const val KEY_PK_INFO = "pkInfo"
        const val GIFT_NO_TYPE = 0
    }

    val pkObjStr: String?
        get() = pk?.let {
            return if (it.has(KEY_PK_INFO)) it.toString() else null
        }
}
