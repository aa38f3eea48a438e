/*
 * Narrows an untyped source flow to ChatEndCaption values by sending each collection through
 * ChatEndCaptionCollector.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatEndCaptionFlow(private val source: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = source.collect(ChatEndCaptionCollector(collector))
}
