/*
 * Passes on only values that are ChatCountDownChat instances; null and every other type fail the
 * is-check and are dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatCountDownChat
import kotlinx.coroutines.flow.FlowCollector

class ChatCountDownCollector(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatCountDownChat) {
            collector.emit(value)
        }
    }
}
