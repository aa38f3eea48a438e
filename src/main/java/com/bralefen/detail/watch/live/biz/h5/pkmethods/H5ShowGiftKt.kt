/*
 * Builds a ShowGiftBean from H5 JSON; an absent uid becomes empty, an absent type 0 and an absent
 * pk null.
 */
@file:JvmName("H5ShowGiftKt")

package com.bralefen.detail.watch.live.biz.h5.pkmethods

import org.json.JSONObject

fun parseShowGiftBean(jsonObject: JSONObject): ShowGiftBean {
    val uid = jsonObject.optString("uid", "")
    val type = jsonObject.optInt("type", 0)
    val pk = jsonObject.optJSONObject("pk")
    return ShowGiftBean(uid, type, pk)
}
