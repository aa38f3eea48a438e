/*
 * Forwards each count-down chat to the fragment's count-down manager, wrapping it in
 * ChatCountDownChat370 first, with no room check or filtering at this point.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatCountDownChat
import com.bralefen.eventbusbean.ChatCountDownChat370
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.initCountDownFlow` 内的监听器。 */
internal class CountDownChatCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<ChatCountDownChat> {
    override suspend fun emit(value: ChatCountDownChat) {
        val chat = value
        liveFragment.countDownManager.handleCountDownChat(ChatCountDownChat370(chat))
    }
}
