/*
 * Converts org.json values into plain Kotlin collections and converts those collections into an
 * Android Bundle. convertJsonValue turns a JSONObject into an ordered map, a JSONArray into an
 * ArrayList, every number into a Double and JSONObject.NULL into null. mapToBundle then walks such
 * a map, nesting a Bundle for each inner map and storing lists as serializable ArrayLists. The
 * JvmName annotation fixes the class name that Java callers see.
 */
@file:JvmName("ActivityBadgeRnPropsKt")

package com.bralefen.lashou.view

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

internal fun propertiesToBundle(properties: Map<*, *>): Bundle =
    mapToBundle(properties)

internal fun toJsonValue(value: Any?): Any? = convertJsonValue(value)

/**
 * Keys must be Strings; the first non-string key or unsupported value throws and the partly built
 * Bundle is discarded.
 */
private fun mapToBundle(properties: Map<*, *>): Bundle {
    val bundle = Bundle()
    properties.forEach { (key, value) ->
        if (key !is String) {
            throw IllegalArgumentException("invalid_property_key")
        }
        when (value) {
            // A null value still creates the key, stored as a null String.
            null -> bundle.putString(key, null)
            is String -> bundle.putString(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Number -> bundle.putDouble(key, value.toDouble())
            is Map<*, *> -> bundle.putBundle(key, mapToBundle(value))
            is List<*> -> bundle.putSerializable(key, listToArrayList(value))
            else -> throw IllegalArgumentException("unsupported_property_value")
        }
    }
    return bundle
}

private fun listToArrayList(items: List<*>): ArrayList<Any?> =
    ArrayList(
        items.map { item ->
            when (item) {
                is Map<*, *> -> mapToBundle(item)
                is List<*> -> listToArrayList(item)
                else -> item
            }
        }
    )

/**
 * Recursive, so nested objects and arrays are converted to any depth.
 */
private fun convertJsonValue(value: Any?): Any? = when (value) {
    null -> null
    // org.json uses the JSONObject.NULL sentinel for a JSON null; it becomes a plain null here.
    JSONObject.NULL -> null
    is JSONObject -> LinkedHashMap<String, Any?>().let { result ->
        value.keys().forEach { key -> result[key] = convertJsonValue(value.opt(key)) }
        // The resulting map keeps the keys in the order the JSONObject iterator returned them.
        result.toMap()
    }

    is JSONArray -> ArrayList<Any?>(value.length()).also { result ->
        for (index in 0 until value.length()) {
            result.add(convertJsonValue(value.opt(index)))
        }
    }

    is String, is Boolean -> value
    is Number -> value.toDouble().also { number ->
        if (number.isInfinite() || number.isNaN()) {
            throw IllegalArgumentException("invalid_number")
        }
    }

    else -> throw IllegalArgumentException("unsupported_json_value")
}
