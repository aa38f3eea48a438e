@file:JvmName("SyncDataEmptyKt")

package com.bralefen.proom.virtualview

import org.json.JSONObject

/**
 * Whether the data of a sync value carries nothing: no object or an object without entries. The
 * party-room and layout sync readers use it under the names below to treat such data as absent.
 */
fun JSONObject?.isEmptyJson(): Boolean = this == null || length() == 0

fun isEmptyData(data: JSONObject?): Boolean = data.isEmptyJson()

@JvmName("isEmptyDataOf")
fun JSONObject?.isEmptyData(): Boolean = isEmptyJson()

fun JSONObject?.isProomDataEmpty(): Boolean = isEmptyJson()

fun JSONObject?.isEmptyObject(): Boolean = isEmptyJson()
