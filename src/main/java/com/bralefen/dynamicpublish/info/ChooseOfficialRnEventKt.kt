@file:JvmName("ChooseOfficialRnEventKt")

package com.bralefen.dynamicpublish.info

import org.json.JSONArray

// 扩展函数将 JSONArray 转换为 List<String>，同时处理 null 和 非 String 元素
fun JSONArray.jsonArrayToStringList(): List<String> = List(length()) { optString(it, null) }.filterNotNull()
