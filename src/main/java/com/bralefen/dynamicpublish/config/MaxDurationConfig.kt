/*
 * Parses a JSON config string and stores one maximum video duration in preferences. It stores the
 * whitelist value when the current user's id appears in the whitelist array, and the general value
 * otherwise. A parse error is only printed, and the stored preference stays as it was.
 */
package com.bralefen.dynamicpublish.config

import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import org.json.JSONArray
import org.json.JSONObject

object MaxDurationConfig {
    /**
     * Reads each array element as a string and skips any element whose read throws, so one bad
     * entry shortens the list instead of failing the whole config.
     */
    fun toStringList(jsonArray: JSONArray): List<String> {
        val stringList: MutableList<String> = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            try {
                stringList.add(jsonArray.getString(i))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return stringList
    }

    fun applyConfig(value: String) {
        try {
            val `object`: JSONObject = JSONObject(value)
            // optInt yields 0 when a key is missing or not numeric, so a config without max stores
            // a duration of 0.
            val max: Int = `object`.optInt("max")
            val whiteMax: Int = `object`.optInt("white_max")
            val whiteListArray: JSONArray? = `object`.optJSONArray("white_list")
            var whiteList: List<String>? = null
            if (whiteListArray != null) {
                whiteList = toStringList(whiteListArray)
            }

            val uid = UserUtilsLite.getUserId()
            // Example: with white_list ["42"] and user id 42, white_max is stored; with a missing
            // list or an id not in it, max is stored.
            if (whiteList != null && whiteList.contains(uid)) {
                PreferenceManagerLite.putIntPref("key_video_max_duration", whiteMax)
            } else {
                PreferenceManagerLite.putIntPref("key_video_max_duration", max)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
