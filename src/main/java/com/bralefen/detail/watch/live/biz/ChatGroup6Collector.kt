/*
 * Forwards a chat only when its type is 238, 239, 240, 241, 243 or 245, and every branch makes the
 * same emit call.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

class ChatGroup6Collector(private val collector: FlowCollector<BaseChat>) : FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        // The when has no else branch, so any other type, such as 242 or 244, returns without
        // emitting.
        when (value.type) {
            241 -> {
                collector.emit(value)
            }
            245 -> {
                collector.emit(value)
            }
            238 -> {
                collector.emit(value)
            }
            239 -> {
                collector.emit(value)
            }
            240 -> {
                collector.emit(value)
            }
            243 -> {
                collector.emit(value)
            }
        }
    }
}
