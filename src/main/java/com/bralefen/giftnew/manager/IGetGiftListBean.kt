/*
 * Lets gift managers read the gift list and platform, and trigger list and item refreshes.
 */
package com.bralefen.giftnew.manager

import com.bralefen.detail.gift.model.list.GiftListBean

interface IGetGiftListBean {
    /**
     * 获取礼物列表
     */
    fun getGiftListBean(): GiftListBean?

    fun getOriginGiftList()

    /**
     * 当前礼物platform
     */
    fun getPlatform(): Int

    fun notifyGiftItemChanged(giftId: String)
}
