package com.bralefen.detail.watch.live.biz.bottom.event

/**
 * 展示本页的面板、弹窗
 */
object LiveShowMoreDialogEvent : LiveBottomEvent() {
}
