/*
 * Maps each ChatGift to its displayIncome Long and emits that value downstream, one value per
 * gift.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.flow.FlowCollector

class DisplayIncomeCollector(private val downstream: FlowCollector<Long>):FlowCollector<ChatGift>{

    override suspend fun emit(value: ChatGift) {
        downstream.emit(value.displayIncome)
    }

}
