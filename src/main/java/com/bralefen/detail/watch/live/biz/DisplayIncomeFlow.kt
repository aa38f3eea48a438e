/*
 * Presents a ChatGift flow as a flow of displayIncome values by collecting the source through
 * DisplayIncomeCollector on each collect call.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatGift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DisplayIncomeFlow(private val source: Flow<ChatGift>) : Flow<Long>{

    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(DisplayIncomeCollector(collector))
    }

}
