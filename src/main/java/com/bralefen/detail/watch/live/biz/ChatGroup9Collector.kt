/*
 * Forwards only chats whose type is 351, 352, 353 or 354; the branches are out of order, which
 * does not change the result.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

class ChatGroup9Collector(private val collector: FlowCollector<BaseChat>) : FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        // Any type outside those four, such as 350 or 355, matches no branch and is discarded.
        when (value.type) {
            353 -> {
                collector.emit(value)
            }
            352 -> {
                collector.emit(value)
            }
            351 -> {
                collector.emit(value)
            }
            354 -> {
                collector.emit(value)
            }
        }
    }
}
