package com.bralefen.dylayout.virtual.beans

import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject

/** A linear gradient: {"colors": ["#..", "#.."], "angle": degrees}. */
class DyGradientBean(json: JSONObject) {
    val colors: IntArray
    val angle: Int = json.optInt("angle", 0)

    init {
        val arr: JSONArray? = json.optJSONArray("colors")
        val list = ArrayList<Int>()
        if (arr != null) {
            for (i in 0 until arr.length()) {
                try {
                    list.add(Color.parseColor(arr.optString(i)))
                } catch (e: IllegalArgumentException) {
                    list.clear(); break
                }
            }
        }
        colors = list.toIntArray()
    }

    /** A gradient needs at least two colours. */
    fun isValid(): Boolean = colors.size >= 2
}
