package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatFansGroupRemind
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only ChatFansGroupRemind values; nulls and other types are dropped silently.
 */
class FansGroupRemindCollector(
    private val downstream: FlowCollector<ChatFansGroupRemind>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatFansGroupRemind) {
            downstream.emit(value)
        }
    }
}
