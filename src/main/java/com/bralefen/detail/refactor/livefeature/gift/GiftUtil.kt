package com.bralefen.detail.refactor.livefeature.gift

import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.wallet.WorldRedPacketItemBean

/** Chat beans for the big-gift layer's full-screen animations that no chat line brings. */
object GiftUtil {
    /** A full-screen animation played from its url. */
    @JvmStatic
    fun generateFullScreenAnimChatBean(animUrl: String?): ChatGift = ChatGift().apply {
        fullScreenType = ChatGift.FULL_SCREEN_ANIM
        fullScreenAnimUrl = animUrl
        mGiftBean = GiftBean()
    }

    /** The world red packet's full-screen animation, sent by the packet's host. */
    @JvmStatic
    fun generateFullScreenPackageAnimChatBean(item: WorldRedPacketItemBean): ChatGift = ChatGift().apply {
        fullScreenType = ChatGift.FULL_SCREEN_REDPACKAGE
        senderid = item.hostuid
        mGiftBean = GiftBean()
    }
}
