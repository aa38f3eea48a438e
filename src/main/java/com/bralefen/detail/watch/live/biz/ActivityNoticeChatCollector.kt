/*
 * Forwards a chat to the wrapped collector only when its type is in
 * ChatState.CHAT_ACTIVITY_NOTICE_TYPES, and drops every other chat silently.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.push.ChatState
import kotlinx.coroutines.flow.FlowCollector

class ActivityNoticeChatCollector(private val collector: FlowCollector<BaseChat>) :
    FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        if (ChatState.CHAT_ACTIVITY_NOTICE_TYPES.contains(value.type)) {
            collector.emit(value)
        }
    }
}
