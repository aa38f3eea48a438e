/*
 * Forwards to the wrapped collector only values that are ChatJoinSelf instances and drops every
 * other upstream value.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatJoinSelf
import kotlinx.coroutines.flow.FlowCollector

class WaitChatJoinSelfCollector<T>(private val collector: FlowCollector<Any>) :
    FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is ChatJoinSelf) {
            collector.emit(value)
        }
    }
}
