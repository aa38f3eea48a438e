/*
 * Models a price update: no active price, a price parsed from synced state, or a received gift.
 */
package com.bralefen.detail.watch.live.biz.buff

import com.bralefen.bean.chat.ChatGift
import com.prinono.zego.bean.HostSyncPullBean

sealed class SealedBuffPrice {
    object None : SealedBuffPrice()
    class BuffPriceWrapper(val price: HostSyncPullBean.BuffPrice) : SealedBuffPrice()

    class BuffPriceGiftWrapper(val gift: ChatGift) : SealedBuffPrice()
}
