package com.bralefen.detail.watch.live.biz.bottom.event

/**
 * 将itemview的所有子view的事件窗口恢复成初始的宽高
 */
object ResetViewFramesEvent : LiveBottomEvent()
