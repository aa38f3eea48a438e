package com.bralefen.detail.watch.live.biz.editinput.event

/**
 * 编辑框中的事件
 */
sealed class LiveEditInputEvent
