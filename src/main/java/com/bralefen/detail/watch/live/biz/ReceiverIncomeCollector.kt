/*
 * Emits the receiver income of each ChatGift as a Long and skips any gift that yields no income
 * value.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.flow.FlowCollector

class ReceiverIncomeCollector(
    private val downstream: FlowCollector<Long>,
    private val manager: WatchLiveChatManager
) : FlowCollector<ChatGift> {

    override suspend fun emit(value: ChatGift) {
        // With hidden receivers, take the income of the entry addressed to this room's author
        val incomeFeed = if (value.receiver_ids_hide){
            // If parsing returns null or no entry matches authorUid, the feed is null and nothing
            // is emitted.
            ChatGift.parseListHideChatGift(value)?.firstOrNull {
                it.mReceiver.uid == manager.authorUid
            }?.receiver_income_p_single_feed
        }else{
            value.receiver_income_p_single_feed
        }
        incomeFeed?.let { downstream.emit(it) }
    }

}
