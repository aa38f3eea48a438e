/*
 * Narrows an upstream chat flow to types 33 and 34 by wrapping each caller's collector in
 * ChatTypes33And34Collector when collect is called.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatTypes33And34Flow(private val upstream: Flow<BaseChat>) : Flow<BaseChat> {
    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        // Filtering runs inside the upstream's collection, so nothing is evaluated until a
        // collector subscribes.
        upstream.collect(ofType(collector))
    }


    private fun ofType(collector: FlowCollector<BaseChat>): FlowCollector<BaseChat> {
        return ChatTypes33And34Collector(collector)
    }
}
