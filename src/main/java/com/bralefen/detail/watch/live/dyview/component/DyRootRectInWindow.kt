/*
 * Holds three vertical layout values taken from a DyRootView's layout and settings. updateLayout
 * recomputes them, and each getter returns the stored value and logs it under the "danmu" tag.
 * Every value is 0 until a successful updateLayout.
 */
package com.bralefen.detail.watch.live.dyview.component

import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.immerse.getTopInset
import com.bralefen.utils.LivingLog

class DyRootRectInWindow {

    private var danmuTop: Int = 0
    private var minGradualLayoutHeight: Int = 0
    private var chatAreaMarginTop: Int = 0

    // 根据根视图的布局与设置计算弹幕顶部、渐变区最小高度和聊天区上边距
    fun updateLayout(dyRootView: DyRootView?) {
        dyRootView ?: return
        // A null root view or setting bean leaves all stored values unchanged.
        val settingBean = dyRootView.getSettingBean() ?: return
        dyRootView.layoutBean?.let { bean ->
            danmuTop = if (settingBean.contentHeight > 0) {
                bean.top + settingBean.contentHeight
            } else {
                bean.top + bean.height
            }
        }
        // A non-positive setting keeps the previous minimum instead of overwriting it.
        if (settingBean.minGradualLayoutHeight > 0) {
            minGradualLayoutHeight = settingBean.minGradualLayoutHeight
        }
        chatAreaMarginTop = settingBean.chatAreaMarginTop
        // A positive margin is reduced by the top inset, so 120 with an inset of 40 becomes 80.
        // Zero or negative margins are kept as set.
        if (getChatAreaMarginTop() > 0) {
            chatAreaMarginTop = getChatAreaMarginTop() - getTopInset()
        }
    }

    fun getChatAreaMarginTop(): Int {
        LivingLog.log("danmu", "chatAreaMarginTop= $chatAreaMarginTop")
        return chatAreaMarginTop
    }

    fun getDanmuTop(): Int {
        LivingLog.log("danmu", "danmuTop= $danmuTop")
        return danmuTop
    }

    fun getMinGradualLayoutHeight(): Int {
        LivingLog.log("danmu", "minGradualLayoutHeight= $minGradualLayoutHeight")
        return minGradualLayoutHeight
    }

    companion object
}
