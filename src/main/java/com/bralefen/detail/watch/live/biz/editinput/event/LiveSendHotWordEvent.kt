package com.bralefen.detail.watch.live.biz.editinput.event

/**
 * 编辑框中的事件：请求发送热词
 */
data class LiveSendHotWordEvent(
    val word: String?
): LiveEditInputEvent()
