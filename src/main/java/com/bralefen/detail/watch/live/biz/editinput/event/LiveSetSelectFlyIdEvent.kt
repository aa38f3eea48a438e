package com.bralefen.detail.watch.live.biz.editinput.event

/**
 * 编辑框中的事件：设置 选中的是飞屏还是普通弹幕
 */
data class LiveSetSelectFlyIdEvent(
    val flyId: Int
): LiveEditInputEvent()
