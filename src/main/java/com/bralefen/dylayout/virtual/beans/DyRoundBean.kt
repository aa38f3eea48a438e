package com.bralefen.dylayout.virtual.beans

import android.graphics.Color
import com.bralefen.dylayout.utils.DyUtils
import org.json.JSONObject

/** Rounded corners and border: {"radius": n, "borderWidth": n, "borderColor": "#..."}. */
class DyRoundBean(json: JSONObject) {
    val cornerRadius: Int = DyUtils.toPx(json.optDouble("radius", 0.0))
    val borderWidth: Int = DyUtils.toPx(json.optDouble("borderWidth", 0.0))
    val borderColor: Int = try {
        Color.parseColor(json.optString("borderColor"))
    } catch (e: IllegalArgumentException) {
        Color.TRANSPARENT
    }

    companion object {
        @JvmStatic
        fun isValid(json: JSONObject?): Boolean {
            json ?: return false
            return json.optDouble("radius", 0.0) > 0 || json.optDouble("borderWidth", 0.0) > 0
        }
    }
}
