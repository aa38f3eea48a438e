/*
 * Turns the gift-list cache callback into a single Boolean result: true when a gift list arrives,
 * false when it is null or loading fails.
 */
package com.bralefen.detail.watch.live.biz

import com.engine.logfile.logMessage
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.gift.model.list.GiftListBean

class GiftListLoadCallback(
    private val onResult: (Boolean) -> Unit,
    private val platform: Int
) : GiftManagerCache.GetGiftListBeanCallBack {
    override fun onGiftListBean(giftListBean: GiftListBean?) {
        onResult(giftListBean != null)
    }

    /**
     * Repeat data is ignored here, and onResult is not called for it.
     */
    override fun onRepeat(giftCustomRepeatBean: List<GiftCustomRepeatBean>?) {
    }

    override fun onFailure() {
        logMessage("GiftDiscount", "entry listLoadFailed platform=$platform")
        onResult(false)
    }
}
