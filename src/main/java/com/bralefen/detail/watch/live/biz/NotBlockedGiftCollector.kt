/*
 * Forwards a ChatGift downstream unless the manager's blockManager reports it blocked for that
 * author's uid and gift amount.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.flow.FlowCollector

class NotBlockedGiftCollector(
    private val downstream: FlowCollector<ChatGift>,
    private val manager: WatchLiveChatManager
) : FlowCollector<ChatGift> {

    override suspend fun emit(value: ChatGift) {
        val uid = value.mAuthorBean?.uid
        // A missing gift bean is checked as amount 0.
        val amount = value.mGiftBean?.amount ?: 0L
        if (!manager.blockManager.isGiftBlocked(uid, amount)){
            downstream.emit(value)
        }
    }

}
