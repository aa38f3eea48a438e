/*
 * Wraps a join/quit flow so that each collection is filtered through EnterFilterCollector, which
 * checks the fragment's canHandleBack at every emission.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatJoinQuit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnterFilterFlow(
    private val flow: Flow<ChatJoinQuit?>,
    private val fragment: LiveBizFragment
) : Flow<ChatJoinQuit?> {
    override suspend fun collect(collector: FlowCollector<ChatJoinQuit?>) {
        flow.collect(EnterFilterCollector(collector, fragment))
    }
}
