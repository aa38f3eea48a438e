package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatActiveNotice
import com.bralefen.bean.chat.ChatGift
import com.bralefen.push.ChatState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes activity notices that carry a repeat room effect and type 30 gifts
 * whose custom repeat has a positive number and a first effect.
 */
class ChatFilter9Collector(private val downstream: FlowCollector<BaseChat>) : FlowCollector<BaseChat> {
    override suspend fun emit(value: BaseChat) {
        // A notice passes only if its type is in the activity list and its repeat room effect is
        // set. Other notices are dropped.
        if (ChatState.CHAT_ACTIVITY_NOTICE_TYPES.contains(value.type) && value is ChatActiveNotice && value.funny_repeat_room_effect != null) {
            downstream.emit(value)
        } else if (value.type == 30) {
            // A missing custom repeat or number counts as 0 and is dropped. The size check runs
            // first, so get(0) never reads an empty list.
            if (value is ChatGift && (value.mGiftBean.relativeInfo.customRepeat?.number ?: 0L) > 0L &&
                (value.mGiftBean.relativeInfo.customRepeat?.effect_v3?.size ?: 0) > 0 && value.mGiftBean.relativeInfo.customRepeat?.effect_v3?.get(0) != null
            ) {
                downstream.emit(value)
            }
        }
    }

}
