/*
 * Forwards to the wrapped collector only values that are BaseChatText instances, dropping every
 * other value, null included.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChatText
import kotlinx.coroutines.flow.FlowCollector

class BaseChatTextFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is BaseChatText) {
            downstream.emit(value)
        }
    }
}
