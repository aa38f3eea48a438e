/*
 * Forwards to the wrapped collector only values that are ChatStatus instances; every other value,
 * including null, is discarded.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatStatus
import kotlinx.coroutines.flow.FlowCollector

class KickMeChatFilterCollector(
    private val collector: FlowCollector<Any?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatStatus) {
            collector.emit(value)
        }
    }
}
