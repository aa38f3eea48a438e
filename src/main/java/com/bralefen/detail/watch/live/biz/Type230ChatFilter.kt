/*
 * Wraps a chat flow so that each collection passes through a collector that keeps only type 230
 * messages.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class Type230ChatFilter(
    private val flow: Flow<BaseChat>
) : Flow<BaseChat> {

    override suspend fun collect(collector: FlowCollector<BaseChat>) {
        flow.collect(Type230ChatFilterCollector(collector))
    }
}
