/*
 * Publishes price events for qualifying received gifts to subscribers through a hot shared flow
 * that replays nothing.
 */
package com.bralefen.detail.watch.live.biz.buff

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class LiveBuffGiftManager {
    /**
     * With 1000 buffer slots and DROP_OLDEST, tryEmit never suspends or fails; a full buffer
     * discards its oldest event.
     */
    private val priceEvents = MutableSharedFlow<SealedBuffPrice>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private fun emitPrice(event: SealedBuffPrice) {
        priceEvents.tryEmit(event)
    }

    fun getPriceEvents(): SharedFlow<SealedBuffPrice> = priceEvents

    fun onGiftReceived(gift: ChatGift, authorId: String?) {
        if (gift.shouldApplyBuff(authorId)) {
            emitPrice(SealedBuffPrice.BuffPriceGiftWrapper(gift))
        }
    }
}
