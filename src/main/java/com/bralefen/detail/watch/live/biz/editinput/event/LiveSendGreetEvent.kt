package com.bralefen.detail.watch.live.biz.editinput.event

import com.bralefen.bean.AuchorBean

/**
 * 请求发送招呼事件
 */
data class LiveSendGreetEvent(
    val anchor: AuchorBean?,
    val greetText: String?
): LiveEditInputEvent() {
}
