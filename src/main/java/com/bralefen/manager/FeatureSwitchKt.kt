/*
 * Converts a JSONArray element by element; unconvertible elements get the opt defaults.
 */
package com.bralefen.manager

import org.json.JSONArray

internal fun JSONArray.toIntList(): List<Int> =
    (0 until length()).map { optInt(it) }

internal fun JSONArray.toStringList(): List<String> =
    (0 until length()).map { optString(it) }
