/*
 * Turns a VirtualPKOccupyBean push message into a chat gift effect: it fills the bean's chatGift
 * in place and emits it on chatGiftEffectFlow, and ignores any other message type.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import com.bralefen.guard.dialog.bean.VirtualPKOccupyBean
import com.bralefen.push.bean.BasePushMessage

internal suspend fun onEventMainThread4(message: BasePushMessage, fragment: LiveBizFragment) {
    if (message is VirtualPKOccupyBean) {
        with(message.chatGift) {
            type = 30
            // The room id comes from the virtual fight plugin's live id, not from the current
            // room.
            roomId = mGiftBean.relativeInfo.virtualFight.plugin.liveId
            time = message.mTime
            isLocalInvade = true
            fragment.liveBizViewModel.chatGiftEffectFlow.emit(BigGiftEffectBase.ChatGiftEffect(this))
        }
    }
}
