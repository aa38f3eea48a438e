/*
 * Forwards a chat downstream only when its type equals 33 or 34, and discards chats of any other
 * type without error.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.FlowCollector

class ChatTypes33And34Collector(private val collector: FlowCollector<BaseChat>) :
    FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        if (value.type == 34 ||
            value.type == 33
        ) {
            collector.emit(value)
        }
    }

}
