package com.bralefen.detail.watch.live.biz.editinput.event

/**
 * 编辑框中事件：请求发送消息
 */
data class LiveStartCommentEvent(
    val relateid: String?,
    val uid: String?,
    val text: String?,
    val mode: Int,
    val songid: String?,
    val isHotword: Int
): LiveEditInputEvent()
