/*
 * Passes a value to the downstream collector only when it is a ChatSilence; anything else, null
 * included, is discarded.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatSilence
import kotlinx.coroutines.flow.FlowCollector

class ChatSilenceFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatSilence) {
            downstream.emit(value)
        }
    }
}
