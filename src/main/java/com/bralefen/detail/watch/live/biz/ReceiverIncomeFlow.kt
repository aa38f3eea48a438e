/*
 * Turns a ChatGift flow into receiver income values for the manager's author, using
 * ReceiverIncomeCollector on each collect call.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReceiverIncomeFlow(
    private val source: Flow<ChatGift>,
    private val manager: WatchLiveChatManager
) : Flow<Long>{

    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(ReceiverIncomeCollector(collector, manager))
    }

}
