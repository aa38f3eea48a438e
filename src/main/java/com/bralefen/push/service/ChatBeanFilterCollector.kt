package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

/**
 * @see [FlowCollector]
 */
class ChatBeanFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val chatType: Int
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Trusts that the flow holds BaseChat values and fails with
        // ClassCastException if not.
        val safeValue = value as BaseChat
        if (safeValue.type == chatType) {
            // The uncast value is emitted, so downstream keeps receiving type T.
            downstream.emit(value)
        }
    }
}
