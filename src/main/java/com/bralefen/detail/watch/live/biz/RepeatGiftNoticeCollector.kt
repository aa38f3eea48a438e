/*
 * Forwards a notice only if pos is 2 and is_repeat_gift is not 1: pos 2 with flag 0 passes, while
 * pos 2 with flag 1 is dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatActiveNotice
import kotlinx.coroutines.flow.FlowCollector

class RepeatGiftNoticeCollector(private val collector: FlowCollector<ChatActiveNotice>) :
    FlowCollector<ChatActiveNotice> {

    override suspend fun emit(value: ChatActiveNotice) {
        if (value.pos == 2 && value.is_repeat_gift != 1) {
            collector.emit(value)
        }
    }
}
