/*
 * Forwards only ChatStream values to the downstream collector and drops all other values, null
 * included.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatStream
import kotlinx.coroutines.flow.FlowCollector

class ChatStreamFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatStream) {
            downstream.emit(value)
        }
    }
}
