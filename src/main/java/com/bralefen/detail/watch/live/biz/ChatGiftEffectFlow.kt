/*
 * Turns a ChatGift flow into a ChatGiftEffect flow, collecting the source anew for every collect
 * call through a new ChatGiftEffectCollector that wraps the given collector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatGiftEffectFlow(private val source: Flow<ChatGift>) : Flow<BigGiftEffectBase.ChatGiftEffect>{

    override suspend fun collect(collector: FlowCollector<BigGiftEffectBase.ChatGiftEffect>) {
        source.collect(ChatGiftEffectCollector(collector))
    }
}
