/*
 * Passes on only chats whose type is listed in ChatState.UPDATE_TOP_LAYOUT_TYPES, and drops all
 * others before they reach the wrapped collector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.push.ChatState
import kotlinx.coroutines.flow.FlowCollector

class TopLayoutChatCollector(private val collector: FlowCollector<BaseChat>) :
    FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        if (ChatState.UPDATE_TOP_LAYOUT_TYPES.contains(value.type)) {
            collector.emit(value)
        }
    }
}
