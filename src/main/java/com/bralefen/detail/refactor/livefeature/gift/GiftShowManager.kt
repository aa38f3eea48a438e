package com.bralefen.detail.refactor.livefeature.gift

import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.Comment.block.CommentAreaBlockManager

/**
 * Decides which room gifts are shown. A gift is filtered out for a viewer who has chosen to hide
 * other viewers' gifts (CommentAreaBlockManager), unless it is the viewer's own; the room's author
 * sees every gift. A random-repeat gift (a blind box) plays a series of effects under one repeat
 * id, each shown for the property's random_gift_repeat_duration; its series is finished with the
 * effect whose number reaches the count sent.
 */
class GiftShowManager private constructor() {

    fun isGiftFiltered(gift: ChatGift?, isAnchor: Boolean): Boolean {
        if (gift == null || isAnchor) return false
        return CommentAreaBlockManager.isGiftBlocked(gift.mAuthorBean?.uid, gift.mGiftBean?.amount ?: 0L)
    }

    /** True when the gift is not to be shown in the room (filtered for this viewer). */
    fun intercept(gift: ChatGift?): Boolean = isGiftFiltered(gift, false)

    fun isRandomRepeatGift(gift: ChatGift?): Boolean {
        val bean = gift?.mGiftBean ?: return false
        return (bean.property?.random_gift_repeat_duration ?: 0L) > 0L && !bean.relativeInfo?.repeatId.isNullOrEmpty()
    }

    fun isRepeatFinished(gift: ChatGift?): Boolean {
        val info = gift?.mGiftBean?.relativeInfo ?: return true
        return info.effect_repeat_num >= info.repeatNum
    }

    companion object {
        val TAG = "GiftShowManager"

        private val instance = GiftShowManager()

        fun getInstance(): GiftShowManager = instance
    }
}
