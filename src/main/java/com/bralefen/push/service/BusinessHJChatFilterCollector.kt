/*
 * Sits between an upstream flow and a downstream collector, as BusinessHJChatFilterFlow sets it
 * up. Every value is cast to BaseChat, so a value of any other type throws ClassCastException.
 */
package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

class BusinessHJChatFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val chatType: Int
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Passes on only chats of the given type
        val chat = value as BaseChat
        if (chat.type == chatType) {
            downstream.emit(value)
        }
    }
}
