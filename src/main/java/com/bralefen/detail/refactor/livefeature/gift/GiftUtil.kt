package com.bralefen.detail.refactor.livefeature.gift

import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.apmlibrary.ReportManager

/**
 * Chat beans for the big-gift layer's full-screen animations that no chat line brings; the gift
 * the layer plays now, when each gift resource was last used, and the layer's error reports.
 */
object GiftUtil {
    /** The gift the big-gift layer plays now. */
    @JvmStatic
    var currentGift: ChatGift? = null

    private val giftOptTimes = java.util.concurrent.ConcurrentHashMap<String, Long>()

    /** Notes that the gift resource at [url] is used now. */
    @JvmStatic
    fun markGiftOptTime(url: String?) {
        if (!url.isNullOrEmpty()) giftOptTimes[url] = System.currentTimeMillis()
    }

    /** Reports a failure of the big-gift layer ([code] says which) with the gift it played. */
    @JvmStatic
    fun reportGiftError(code: Int) {
        ReportManager.report("gift_play_error", hashMapOf(
            "code" to code.toString(),
            "giftid" to (currentGift?.mGiftBean?.giftid ?: "")))
    }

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

    /** A gift's "magic" (its room effect, as JSON text in a chat); null when it is not one. */
    @JvmStatic
    fun parseMagic(data: String?): com.bralefen.detail.gift.model.GiftEffectModel? =
        if (data.isNullOrEmpty()) null
        else com.engine.utils.JSONUtils.fromJson(com.bralefen.detail.gift.model.GiftEffectModel::class.java, data)
}
