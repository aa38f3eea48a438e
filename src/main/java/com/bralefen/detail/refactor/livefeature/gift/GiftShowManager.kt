package com.bralefen.detail.refactor.livefeature.gift

import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.Comment.block.CommentAreaBlockManager

/**
 * Decides which room gifts are shown. A gift is filtered out for a viewer who has chosen to hide
 * other viewers' gifts (CommentAreaBlockManager), unless it is the viewer's own; the room's author
 * sees every gift. (Written from another list with what the live room's gift lines need; the
 * repeat-gift calls of the older gift group are not here.)
 */
class GiftShowManager private constructor() {

    fun isGiftFiltered(gift: ChatGift?, isAnchor: Boolean): Boolean {
        if (gift == null || isAnchor) return false
        return CommentAreaBlockManager.isGiftBlocked(gift.mAuthorBean?.uid, gift.mGiftBean?.amount ?: 0L)
    }

    companion object {
        val TAG = "GiftShowManager"

        private val instance = GiftShowManager()

        fun getInstance(): GiftShowManager = instance
    }
}
