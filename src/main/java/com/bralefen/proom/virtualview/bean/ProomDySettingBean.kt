/*
 * Reads canvas-level settings from a JSON object: a margin string, a content height, a top margin
 * for the chat list, a minimum message-area height and a top-alignment flag. The numeric inputs
 * are kept in origin fields so reCalcSize can redo the conversion, and each derived int stays 0
 * unless its origin value exceeds 1.
 */
package com.bralefen.proom.virtualview.bean

import com.bralefen.proom.ProomLayoutUtils
import org.json.JSONObject

class ProomDySettingBean(settingJson: JSONObject) {

    /**
     * canvas 的边距
     */
    var canvasMargin = "0"

    /**
     * canvas 的高度
     */
    var originHeight = 0.0
    var contentHeight = 0

    /**
     * 大主播间评论list的上边距
     */
    var originChatAreaMarginTop = 0.0
    var chatAreaMarginTop = 0

    /**
     * 小主播间评论list的最小高度
     */
    var originMinGradualLayoutHeight = 0.0
    var minGradualLayoutHeight = 0

    /**
     * 竖版主播间直播内容是否靠顶
     */
    var layoutToTop = false

    init {
        originHeight = settingJson.optDouble(P_CONTENT_HEIGHT, 0.0)
        // Values of 1 or less, including the 0.0 default, are skipped and contentHeight keeps 0;
        // for example 0.8 stays 0, while 200.0 goes through toPx.
        if (originHeight > 1) {
            contentHeight = ProomLayoutUtils.toPx(originHeight)
        }

        originChatAreaMarginTop = settingJson.optDouble(p_CHAT_AREA_MARGIN_TOP, 0.0)
        if (originChatAreaMarginTop > 1) {
            chatAreaMarginTop = ProomLayoutUtils.toPx(originChatAreaMarginTop)
        }

        originMinGradualLayoutHeight = settingJson.optDouble(P_MIN_GRADUAL_HEIGHT, 0.0)
        canvasMargin = settingJson.optString(P_CANVAS_MARGIN, "0")
        if (originMinGradualLayoutHeight > 1) {
            // Unlike the other two sizes, this one is truncated rather than passed through toPx,
            // so 150.9 becomes 150.
            minGradualLayoutHeight = originMinGradualLayoutHeight.toInt()
        }

        layoutToTop = settingJson.optBoolean(p_layout_to_top, false)
    }

    /**
     * 重新计算大小 适应不同的屏幕宽和高
     */
    fun reCalcSize() {
        // Uses the same guards as the constructor, so a field whose origin value is 1 or less
        // keeps its current value.
        if (originHeight > 1) {
            contentHeight = ProomLayoutUtils.toPx(originHeight)
        }

        if (originChatAreaMarginTop > 1) {
            chatAreaMarginTop = ProomLayoutUtils.toPx(originChatAreaMarginTop)
        }

        if (originMinGradualLayoutHeight > 1) {
            minGradualLayoutHeight = originMinGradualLayoutHeight.toInt()
        }
    }

    companion object {
        const val P_CONTENT_HEIGHT = "contentHeight"
        const val p_CHAT_AREA_MARGIN_TOP = "chatAreaMarginTop"
        const val P_MIN_GRADUAL_HEIGHT = "minMsgsViewHeight"
        const val P_CANVAS_MARGIN = "canvasMargin"
        const val p_layout_to_top = "layoutToTop"
    }

}
