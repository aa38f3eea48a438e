package com.bralefen.detail.watch.live.biz.gift.big

import android.graphics.Rect

/**
 * 送礼持有对象
 * 主要是做获取指定 uid 礼物展示 view 的位置信息
 */
interface DyGiftHolder {

    /**
     * 获取指定 uid 的礼物动画在屏幕上的展示位置
     * @param uid  指定用户
     * @return     礼物位置信息
     */
    fun getGiftBounds(uid: String?): Rect?

    /**
     * 指定 uid 是否有礼物
     * @param uid  指定用户
     * @return     是否有礼物
     */
    fun hasGift(uid: String?): Boolean

}
