/*
 * Forwards a chat only when isSupportedChat accepts it, so rejected chats never reach the wrapped
 * collector and raise no error.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.watch.live.biz.gradual.isSupportedChat
import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤，只保留受支持的聊天消息
 */
class SupportedChatCollector(private val collector: FlowCollector<BaseChat>) :
    FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        if (isSupportedChat(value)) {
            collector.emit(value)
        }
    }
}
