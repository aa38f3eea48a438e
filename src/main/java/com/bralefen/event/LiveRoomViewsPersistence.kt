/*
 * Reads the H5_UPDATE_LIVE_ROOM_VIEWS preference as a JSON object and parses its live array under
 * scene "live"; an empty preference or any parse exception yields an empty list.
 */
package com.bralefen.event

import com.bralefen.manager.PreferenceManagerLite
import org.json.JSONObject

object LiveRoomViewsPersistence {
    @JvmStatic
    fun loadEvents(): List<LiveRoomViewsEvent> {
        val json = PreferenceManagerLite.getStringPrefWithDefault("H5_UPDATE_LIVE_ROOM_VIEWS", "")
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            val root = JSONObject(json)
            LiveRoomViewsEvent.parseList("live", root.optJSONArray("live"))
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
