/*
 * Keeps the official-video switch in a memory cache backed by a preference. The preference is read
 * once, on the first query, and applyConfig overwrites both the cache and the preference.
 */
package com.bralefen.dynamicpublish.config

import com.bralefen.manager.PreferenceManagerLite
import org.json.JSONObject

object TopicConfig {
    /**
     * -1 marks the cache as not yet loaded; any loaded value other than 1 reads as closed.
     */
    private var officialOpenCache = -1
    fun isOfficialOpen(): Boolean {
        if (officialOpenCache == -1) {
            officialOpenCache = PreferenceManagerLite.getIntPref("key_is_open_official_video", 1)
        }
        return officialOpenCache == 1
    }

    fun applyConfig(value: String) {
        try {
            val `object` = JSONObject(value)
            // A missing open_official key defaults to 1, so the switch stays open.
            officialOpenCache = `object`.optInt("open_official", 1)
            PreferenceManagerLite.putIntPref("key_is_open_official_video", officialOpenCache)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
