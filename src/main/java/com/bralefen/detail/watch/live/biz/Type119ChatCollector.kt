/*
 * Emits downstream only chats whose type is exactly 119, and ignores every other chat.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

/**
 * 仅保留 type == 119 的聊天消息
 */
class Type119ChatCollector(private val collector: FlowCollector<BaseChat>) :
    FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        if (value.type == 119) {
            collector.emit(value)
        }
    }
}
