/*
 * Collects an untyped upstream flow through a FansGroupRemindCollector that wraps the downstream
 * collector, so that collector decides which ChatFansGroupRemind values are emitted.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatFansGroupRemind
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FansGroupRemindFlow(
    private val upstream: Flow<Any?>
) : Flow<ChatFansGroupRemind> {
    override suspend fun collect(collector: FlowCollector<ChatFansGroupRemind>) {
        upstream.collect(FansGroupRemindCollector(collector))
    }
}
