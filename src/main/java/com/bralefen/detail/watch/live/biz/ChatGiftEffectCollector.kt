/*
 * Wraps each incoming ChatGift in a BigGiftEffectBase.ChatGiftEffect and emits it downstream one
 * for one, without any filtering.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import kotlinx.coroutines.flow.FlowCollector

class ChatGiftEffectCollector(private val downstream: FlowCollector<BigGiftEffectBase.ChatGiftEffect>):FlowCollector<ChatGift> {
    override suspend fun emit(value: ChatGift) {
        downstream.emit(BigGiftEffectBase.ChatGiftEffect(value))
    }
}
