/*
 * Filters push messages down to web message types. Each collect wraps the caller's collector in a
 * WebMessageFilterCollector and collects the source flow through it.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.push.bean.BasePushMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WebMessageFilterFlow(private val flow: Flow<BasePushMessage>) : Flow<BasePushMessage> {

    override suspend fun collect(collector: FlowCollector<BasePushMessage>) {
        // A fresh filter wrapper per collect keeps separate collectors independent.
        flow.collect(WebMessageFilterCollector(collector))
    }
}
