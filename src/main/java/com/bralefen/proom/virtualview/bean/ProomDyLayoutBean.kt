/*
 * Holds one element's position and size read from a layout JSON object. Edge offsets and
 * dimensions are kept twice: as the raw doubles in the origin fields and as ints produced by
 * ProomLayoutUtils.toPx. Keeping the raw values lets reCalcLayout redo the conversion later
 * without the JSON. Centering, auto-size and fill flags are parsed once in the constructor and are
 * never recomputed, and the source JSON stays reachable through cacheJson.
 */
package com.bralefen.proom.virtualview.bean

import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

class ProomDyLayoutBean(layoutJson: JSONObject) {

    var originLeft = 0.0
    var left = 0
    var originTop = 0.0
    var top = 0
    var originRight = 0.0
    var right = 0
    var originBottom = 0.0
    var bottom = 0
    var originWidth = 0.0
    var width = 0
    var originHeight = 0.0
    var height = 0
    var centerLand = false
    var centerPort = false

    var widthAuto = false
    var heightAuto = false

    var heightFill = false

    init {
        // Missing keys default to NaN rather than 0, so an absent edge or size stays
        // distinguishable from an explicit zero in the origin fields; the pixel field holds
        // whatever toPx returns for that value.
        originLeft = layoutJson.optDouble(P_L, Double.NaN)
        left = ProomLayoutUtils.toPx(originLeft)
        originTop = layoutJson.optDouble(P_T, Double.NaN)
        top = ProomLayoutUtils.toPx(originTop)
        originRight = layoutJson.optDouble(P_R, Double.NaN)
        right = ProomLayoutUtils.toPx(originRight)
        originBottom = layoutJson.optDouble(P_B, Double.NaN)
        bottom = ProomLayoutUtils.toPx(originBottom)
        originWidth = layoutJson.optDouble(P_W, Double.NaN)
        width = ProomLayoutUtils.toPx(originWidth)
        originHeight = layoutJson.optDouble(P_H, Double.NaN)
        height = ProomLayoutUtils.toPx(originHeight)
        // The flags are read as strings and passed to parseBoolean with false as the default;
        // heightFill goes through DyUtils.parseBoolean instead of ProomLayoutUtils.
        centerLand = ProomLayoutUtils.parseBoolean(layoutJson.optString(P_CENTER_LAND, ""), false)
        centerPort = ProomLayoutUtils.parseBoolean(layoutJson.optString(P_CENTER_PORT, ""), false)
        widthAuto = ProomLayoutUtils.parseBoolean(layoutJson.optString(P_WIDTH_AUTO, ""), false)
        heightAuto = ProomLayoutUtils.parseBoolean(layoutJson.optString(P_HEIGHT_AUTO, ""), false)
        heightFill = DyUtils.parseBoolean(layoutJson.optString(P_HEIGHT_FILL, ""), false)
    }

    var cacheJson = layoutJson

    /**
     * 重新计算布局 适应不同的屏幕宽和高
     */
    fun reCalcLayout() {
        // Only the six dimensions are reconverted from their kept origin values; the boolean flags
        // and cacheJson keep what the constructor parsed.
        left = ProomLayoutUtils.toPx(originLeft)
        top = ProomLayoutUtils.toPx(originTop)
        right = ProomLayoutUtils.toPx(originRight)
        bottom = ProomLayoutUtils.toPx(originBottom)
        width = ProomLayoutUtils.toPx(originWidth)
        height = ProomLayoutUtils.toPx(originHeight)
    }

    override fun toString(): String {
        return "($left-$top-$right-$bottom, w=$width, h=$height, centerLand=${centerLand}, centerPort=${centerPort}, widthAuto=${widthAuto}, heightAuto=${heightAuto}, heightFill=${heightFill})"
    }

    companion object {
        const val P_L = "l"
        const val P_T = "t"
        const val P_R = "r"
        const val P_B = "b"
        const val P_W = "w"
        const val P_H = "h"
        const val P_CENTER_LAND = "centerLand"
        const val P_CENTER_PORT = "centerPort"
        const val P_WIDTH_AUTO = "widthAuto"
        const val P_HEIGHT_AUTO = "heightAuto"
        const val P_HEIGHT_FILL = "heightFill"
    }

}
