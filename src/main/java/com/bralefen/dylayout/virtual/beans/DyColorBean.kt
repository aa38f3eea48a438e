package com.bralefen.dylayout.virtual.beans

import android.graphics.Color
import org.json.JSONObject

/** A colour given as {"color": "#RRGGBB" or "#AARRGGBB", "alpha": 0..1}. */
class DyColorBean(json: JSONObject) {
    val color: Int

    init {
        val base = Color.parseColor(json.optString("color"))
        val alpha = json.optDouble("alpha", Double.NaN)
        color = if (alpha.isNaN()) base
        else Color.argb((alpha.coerceIn(0.0, 1.0) * 255).toInt(), Color.red(base), Color.green(base), Color.blue(base))
    }

    companion object {
        @JvmStatic
        fun isValid(json: JSONObject?): Boolean {
            val c = json?.optString("color")?.takeIf { it.isNotEmpty() } ?: return false
            return try {
                Color.parseColor(c); true
            } catch (e: IllegalArgumentException) {
                false
            }
        }
    }
}
