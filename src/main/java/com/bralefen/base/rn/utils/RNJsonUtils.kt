/*
 * Converts org.json trees into React Native bridge arrays and maps, recursing into nested objects
 * and arrays so that each JSON value becomes the matching bridge type.
 */
package com.bralefen.base.rn.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.toWritableArray(): WritableArray = Arguments.createArray().also {
    for (i in 0 until length()) {
        when (val value = get(i)) {
            is Boolean -> it.pushBoolean(value)
            is Int -> it.pushInt(value)
            is Double -> it.pushDouble(value)
            is String -> it.pushString(value)
            is JSONObject -> it.pushMap(value.toWritableMap())
            is JSONArray -> it.pushArray(value.toWritableArray())
            // JSONObject.NULL is matched by equality rather than by type, so a JSON null becomes a
            // bridge null instead of reaching the string fallback.
            JSONObject.NULL -> it.pushNull()
            is Long -> it.pushDouble(value.toDouble())
            is Float -> it.pushDouble(value.toDouble())
            else -> it.pushString(value.toString())
        }
    }
}

fun JSONObject.toWritableMap(): WritableMap = Arguments.createMap().also {
    // Keys follow the JSONObject iterator order, and nested values are converted depth-first
    // before being put under their key.
    keys().forEach { key ->
        when (val value = get(key)) {
            is Boolean -> it.putBoolean(key, value)
            is Int -> it.putInt(key, value)
            is Double -> it.putDouble(key, value)
            is String -> it.putString(key, value)
            is JSONObject -> it.putMap(key, value.toWritableMap())
            is JSONArray -> it.putArray(key, value.toWritableArray())
            JSONObject.NULL -> it.putNull(key)
            is Long -> it.putDouble(key, value.toDouble())
            is Float -> it.putDouble(key, value.toDouble())
            else -> it.putString(key, value.toString())
        }
    }
}
