/*
 * Emits downstream only values that are ChatStatus instances; other values and null are skipped
 * with no emission.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatStatus
import kotlinx.coroutines.flow.FlowCollector

class ChatStatusFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatStatus) {
            downstream.emit(value)
        }
    }
}
