package com.bralefen.dylayout.virtual.beans

import com.bralefen.dylayout.utils.DyUtils
import org.json.JSONObject

/**
 * The "setting" part of a root layout (same keys as the proom layout's setting): content height,
 * chat area margin and minimum message height in layout units, held in pixels.
 */
class DySettingBean(settingJson: JSONObject) {
    var canvasMargin: String = settingJson.optString("canvasMargin", "0")
    var layoutToTop: Boolean = settingJson.optBoolean("layoutToTop", false)
    var showRotate: Boolean = settingJson.optBoolean("showRotate", false)
    private val originHeight: Double = settingJson.optDouble("contentHeight", 0.0)
    private val originChatAreaMarginTop: Double = settingJson.optDouble("chatAreaMarginTop", 0.0)
    private val originMinGradualLayoutHeight: Double = settingJson.optDouble("minMsgsViewHeight", 0.0)
    var contentHeight: Int = 0
    var chatAreaMarginTop: Int = 0
    var minGradualLayoutHeight: Int = 0

    init {
        computeContentHeight()
    }

    /** Converts again for the current screen; values of 1 or below stay as they are. */
    fun computeContentHeight() {
        if (originHeight > 1) contentHeight = DyUtils.toPx(originHeight)
        if (originChatAreaMarginTop > 1) chatAreaMarginTop = DyUtils.toPx(originChatAreaMarginTop)
        if (originMinGradualLayoutHeight > 1) minGradualLayoutHeight = originMinGradualLayoutHeight.toInt()
    }
}
