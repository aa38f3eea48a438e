/*
 * Forwards to the wrapped collector only chats whose type is 1 or 10001.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

class ChatGroup7Collector(private val collector: FlowCollector<BaseChat>) : FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        // Any other type, such as 2, matches no branch and is dropped.
        when (value.type) {
            1 -> {
                collector.emit(value)
            }
            10001 -> {
                collector.emit(value)
            }
        }
    }
}
