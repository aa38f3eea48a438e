package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] that emits only the [com.bralefen.bean.chat.ChatJoinSelf] values of [flow].
 *
 * @param flow the upstream flow
 */
class WaitChatJoinSelfFlow(private val flow: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        // A new filtering collector per collect; matches keep their upstream order.
        flow.collect(WaitChatJoinSelfCollector<Any>(collector))
    }
}
