/*
 * Wraps a push-message collector and forwards only messages whose type is in
 * PushState.WEB_MESSAGE_TYPES.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.push.PushState
import com.bralefen.push.bean.BasePushMessage
import kotlinx.coroutines.flow.FlowCollector

class WebMessageFilterCollector(private val collector: FlowCollector<BasePushMessage>) : FlowCollector<BasePushMessage> {
    override suspend fun emit(value: BasePushMessage) {
        // A message outside the set still lets emit return normally, so the upstream flow keeps
        // running.
        if (PushState.WEB_MESSAGE_TYPES.contains(value.mType)) {
            collector.emit(value)
        }
    }
}
