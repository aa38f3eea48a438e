/*
 * Forwards to the wrapped collector only chats whose type equals 278 and silently drops every
 * other chat.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

class Chat278Collector(private val collector: FlowCollector<BaseChat>) : FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        if (value.type == 278) {
            collector.emit(value)
        }
    }
}
