/*
 * Holds one app-wide shared flow of incoming chats. emitChat2 pushes into it without suspending,
 * and getChatFlow hands the same mutable instance to subscribers, which may wrap it in the filter
 * flows.
 */
package com.bralefen.push.service

import com.engine.logfile.logMessage
import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.refactor.ChatPushSupport
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object ChatBeanFlow {
    /**
     * With replay 0, a subscriber sees only chats emitted after it starts collecting, and chats
     * emitted while nobody collects are discarded.
     */
    private val chatFlow = MutableSharedFlow<BaseChat>(
        replay = 0,
        // 可缓冲，保持有10000条缓存消息
        extraBufferCapacity = 10000,
        // buffer 溢出时挂起 emit
        onBufferOverflow = BufferOverflow.SUSPEND

    )


    //接收到消息后的emit事件
    fun emitChat2(chatBean: BaseChat) {
        StringBuilder().apply {
            append("emitChat() called with: chatBean.type = ")
            append(chatBean.type)
            append(",chatBean:")
            append(chatBean)
        }
        // Chats that ChatPushSupport marks as directed are logged and never reach subscribers.
        if (ChatPushSupport.shouldFilterDirectedMessage(chatBean)) {
            logMessage(
                "ChatBeanFlow",
                "filterDirectedMessage type:${chatBean.type}"
            )
            return
        }
        // tryEmit never suspends. It returns false only when the slowest subscriber is 10000 chats
        // behind, and that chat is then lost.
        if (!chatFlow.tryEmit(chatBean)) {
            StringBuilder().apply {
                append("emit chat failed,")
                append(chatBean)
            }
        }
    }

    /**
     * 过滤消息的基础入口
     */
    fun getChatFlow(): MutableSharedFlow<BaseChat> {
        return chatFlow
    }
}
