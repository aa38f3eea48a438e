/*
 * Filters untyped values and forwards only ChatActiveNotice instances downstream, so nulls and all
 * other types are dropped silently.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatActiveNotice
import kotlinx.coroutines.flow.FlowCollector

class ChatActiveNoticeCollector(private val downstream:FlowCollector<Any>):FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if (value is ChatActiveNotice){
            downstream.emit(value)
        }
    }

}
