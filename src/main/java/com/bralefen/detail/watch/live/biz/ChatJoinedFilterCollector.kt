/*
 * Forwards each chat message only while the view model reports the chat as joined, and checks this
 * per message; messages arriving before joining are dropped, not buffered.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat

import kotlinx.coroutines.flow.FlowCollector

class ChatJoinedFilterCollector(
    private val collector: FlowCollector<BaseChat>,
    private val model: LiveBizViewModel
) : FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        if (model.isChatJoined()) collector.emit(value)
    }
}
