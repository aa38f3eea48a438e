package com.bralefen.detail.watch.live.biz.editinput.event

/**
 * 编辑框中事件：键盘的高度变化
 */
data class LiveKeyboardChangeEvent(
    val isKeyBoardShow: Boolean,
    val width: Int,
    val height: Int
)
