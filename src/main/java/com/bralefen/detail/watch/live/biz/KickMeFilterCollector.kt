/*
 * Passes a ChatStatus to the wrapped collector only when its errno equals 1614; all others are
 * dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatStatus
import kotlinx.coroutines.flow.FlowCollector

class KickMeFilterCollector(
    private val collector: FlowCollector<ChatStatus>
) : FlowCollector<ChatStatus> {
    override suspend fun emit(value: ChatStatus) {
        if (value.errno == 1614) {
            collector.emit(value)
        }
    }
}
