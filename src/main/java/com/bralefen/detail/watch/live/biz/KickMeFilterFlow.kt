/*
 * Wraps a ChatStatus flow so that each collection sees only statuses whose errno is 1614, via
 * KickMeFilterCollector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KickMeFilterFlow(
    private val flow: Flow<ChatStatus>
) : Flow<ChatStatus> {
    override suspend fun collect(collector: FlowCollector<ChatStatus>) {
        flow.collect(KickMeFilterCollector(collector))
    }
}
