/*
 * Forwards to the wrapped collector only ChatGift values; all other values, null included, are
 * dropped without emitting.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.flow.FlowCollector

class ChatGiftFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatGift) {
            downstream.emit(value)
        }
    }
}
