package com.bralefen.detail.watch.live.biz.gesture.bean

/**
 * @Description: 双击屏幕事件
 */
class LiveDoubleTapEvent(
    val touchEndX: Float = 0f,
    val touchEndY: Float = 0f,
)
