/*
 * Keeps only type 119 chats from the upstream flow by wrapping each caller's collector in
 * Type119ChatCollector when collection begins.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class Type119ChatFlow(private val upstream: Flow<BaseChat>) : Flow<BaseChat> {

    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        // Nothing is filtered until collect runs, and each call starts a separate upstream
        // collection.
        upstream.collect(ofType(collector))
    }

    private fun ofType(collector: FlowCollector<BaseChat>): FlowCollector<BaseChat> {
        return Type119ChatCollector(collector)
    }
}
