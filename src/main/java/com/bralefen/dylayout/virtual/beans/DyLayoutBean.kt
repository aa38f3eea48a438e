package com.bralefen.dylayout.virtual.beans

import com.bralefen.dylayout.utils.DyUtils
import org.json.JSONObject

/** Position and size of a dynamic-layout view, read in layout units and held in pixels. */
class DyLayoutBean(private val json: JSONObject) {
    var left: Int = 0
    var top: Int = 0
    var width: Int = 0
    var height: Int = 0

    init {
        reset()
    }

    val right: Int
        get() = left + width

    val bottom: Int
        get() = top + height

    /** Back to the values in the JSON. */
    fun reset() {
        left = DyUtils.toPx(json.optDouble("left", 0.0).let { if (it.isNaN()) 0.0 else it })
        top = DyUtils.toPx(json.optDouble("top", 0.0).let { if (it.isNaN()) 0.0 else it })
        width = DyUtils.toPx(json.optDouble("width", 0.0).let { if (it.isNaN()) 0.0 else it })
        height = DyUtils.toPx(json.optDouble("height", 0.0).let { if (it.isNaN()) 0.0 else it })
    }
}
