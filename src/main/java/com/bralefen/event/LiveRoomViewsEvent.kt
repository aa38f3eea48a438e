/*
 * Turns a JSON array of layout entries into a list of LiveRoomViewsEvent values, each tagged with
 * the caller's scene. Entries that are not objects or have an empty type are skipped, and a
 * default danmu event is appended when no entry has that type.
 */
package com.bralefen.event

import android.text.TextUtils
import com.lidroid.xutils.BaseBean
import org.json.JSONArray

data class LiveRoomViewsEvent(
    val scene: String?,
    val type: String,
    val top: Double,
    val fade: Boolean? = false,
    val fadeLength: Int,
    val small: Boolean? = false
) : BaseBean() {

    companion object {
        @JvmStatic
        fun parseList(scene: String?, list: JSONArray?): List<LiveRoomViewsEvent> {
            val ordering = ArrayList<LiveRoomViewsEvent>()
            // A null or empty array returns the empty list here, without the default danmu event.
            if (list == null || list.length() == 0) {
                return ordering
            }
            for (i in 0 until list.length()) {
                val obj = list.optJSONObject(i)
                if (obj == null) continue
                val type = obj.optString("type")
                if (type.isNullOrEmpty()) continue

                ordering.add(
                    LiveRoomViewsEvent(
                        scene = scene,
                        type = type,
                        top = obj.optDouble("top"),
                        fade = if (obj.has("fade")) obj.optBoolean("fade") else null,
                        fadeLength = obj.optInt("fadeLength", -1),
                        small = if (obj.has("small")) obj.optBoolean("small") else null
                    )
                )
            }
            // 顶层数组中若缺失 danmu，默认补一条占位事件
            val hasDanmu = ordering.any { TextUtils.equals(it.type, "danmu") }
            // Example: entries of types gift and pk give three events, the last a danmu with top
            // -1.0 and fadeLength 0.
            if (!hasDanmu) {
                ordering.add(
                    LiveRoomViewsEvent(
                        scene = scene,
                        type = "danmu",
                        top = -1.0,
                        fade = false,
                        fadeLength = 0,
                        small = false
                    )
                )
            }
            return ordering
        }
    }
}
