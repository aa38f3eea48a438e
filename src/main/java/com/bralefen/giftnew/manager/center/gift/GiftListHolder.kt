/*
 * Callback contract for receiving a gift list, which may be null, whenever that list changes.
 */
package com.bralefen.giftnew.manager.center.gift

import com.bralefen.detail.gift.model.list.GiftListBean

interface GiftListHolder {
    fun onGiftListChanged(giftListBean: GiftListBean?)
}
