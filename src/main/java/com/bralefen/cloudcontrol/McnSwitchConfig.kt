/*
 * Immutable MCN switch state parsed from JSON, mapping family category 1 to show and 2 to voice.
 */
package com.bralefen.cloudcontrol

import org.json.JSONException
import org.json.JSONObject

data class McnSwitchConfig(
    val show: Boolean = false,
    val voice: Boolean = false,
    val parseFailed: Boolean = false
) {
    fun isEnabledFor(familyCategory: Int): Boolean {
        return when (familyCategory) {
            1 -> show
            2 -> voice
            else -> false
        }
    }

    companion object {
        fun parse(value: String): McnSwitchConfig {
            return try {
                val json = JSONObject(value)
                McnSwitchConfig(
                    show = (json.opt("show") as? Int) == 1,
                    voice = (json.opt("voice") as? Int) == 1
                )
            } catch (e: JSONException) {
                // Invalid JSON yields both flags off with parseFailed set, so callers still get an
                // object.
                McnSwitchConfig(parseFailed = true)
            }
        }
    }
}
