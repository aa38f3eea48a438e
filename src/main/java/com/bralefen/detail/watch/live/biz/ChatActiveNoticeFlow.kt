/*
 * Narrows an Any? flow to its ChatActiveNotice items by collecting the source through
 * ChatActiveNoticeCollector on each collect call.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatActiveNoticeFlow(private val source: Flow<Any?>) : Flow<Any>{

    override suspend fun collect(collector: FlowCollector<Any>) {
        source.collect(ChatActiveNoticeCollector(collector))
    }

}
