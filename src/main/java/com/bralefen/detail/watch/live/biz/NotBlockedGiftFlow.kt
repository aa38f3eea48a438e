/*
 * Reduces a ChatGift flow to the gifts that the given WatchLiveChatManager does not block,
 * applying NotBlockedGiftCollector on each collect call.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotBlockedGiftFlow(
    private val source: Flow<ChatGift>,
    private val manager: WatchLiveChatManager
) : Flow<ChatGift>{

    override suspend fun collect(collector: FlowCollector<ChatGift>) {
        source.collect(NotBlockedGiftCollector(collector, manager))
    }

}
