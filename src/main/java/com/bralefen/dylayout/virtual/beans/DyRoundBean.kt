package com.bralefen.dylayout.virtual.beans

import com.bralefen.dylayout.utils.DyUtils
import org.json.JSONObject

/** Rounded corners and border: {"radius": n, "borderWidth": n, "borderColor": "#..."}. */
class DyRoundBean(json: JSONObject) {
    val cornerRadius: Int = DyUtils.toPx(json.optDouble("radius", 0.0))
    val borderWidth: Int = DyUtils.toPx(json.optDouble("borderWidth", 0.0))
    /** Null when "borderColor" is missing or not a colour. */
    val borderColor: DyColorBean? = JSONObject().put("color", json.optString("borderColor"))
        .takeIf { DyColorBean.isValid(it) }?.let { DyColorBean(it) }

    companion object {
        @JvmStatic
        fun isValid(json: JSONObject?): Boolean {
            json ?: return false
            return json.optDouble("radius", 0.0) > 0 || json.optDouble("borderWidth", 0.0) > 0
        }
    }
}
