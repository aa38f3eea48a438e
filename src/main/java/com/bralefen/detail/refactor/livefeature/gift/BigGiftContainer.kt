package com.bralefen.detail.refactor.livefeature.gift

import com.bralefen.bean.chat.ChatGift
import com.bralefen.video_render.views.RenderTextureView

/**
 * The room that hosts the big-gift layer: what kind of room it is, where gift videos render, and
 * its full-screen particle surface (the big-gift queue waits while that plays).
 */
interface BigGiftContainer : VoteSurfaceDelegate {
    fun isPublicRoom(): Boolean

    /** The id of the running PK, empty or null when none runs. */
    fun getPkId(): String?

    /** Gifts on seats are drawn at the seat of their receiver. */
    fun isSeatGiftEnabled(): Boolean

    fun onChatGiftAdded(chatGift: ChatGift)

    fun setVideoRenderView(view: RenderTextureView?)

    fun setSubVideoRenderView(view: RenderTextureView?)
}
