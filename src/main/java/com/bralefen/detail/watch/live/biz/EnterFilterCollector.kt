/*
 * Forwards join and quit values, including null, only while the fragment's canHandleBack returns
 * false; otherwise they are dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatJoinQuit
import kotlinx.coroutines.flow.FlowCollector

class EnterFilterCollector<T>(
    private val collector: FlowCollector<T>,
    private val fragment: LiveBizFragment
) : FlowCollector<ChatJoinQuit?> {
    override suspend fun emit(value: ChatJoinQuit?) {
        if (!fragment.canHandleBack()) {
            collector.emit(value as T)
        }
    }
}
