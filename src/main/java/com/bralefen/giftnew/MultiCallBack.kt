/*
 * Groups three optional listeners for gifting, backpack use and noble invisibility into one
 * object, so they travel together as a single argument. Each constructor argument is exposed
 * unchanged as a read-only property.
 */
package com.bralefen.giftnew

import androidx.annotation.Keep

import com.bralefen.detail.gift.OnGiftCallBack
import com.bralefen.giftnew.manager.center.backpack.BackpackView
import com.prinono.zego.NobleInvisibleHelper

@Keep
class MultiCallBack(onGiftCallBack: OnGiftCallBack?, backpackUseListener: BackpackView.BackpackUseListener?, invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack?) {
    val onGiftCallBack: OnGiftCallBack? = onGiftCallBack
    val backpackUseListener: BackpackView.BackpackUseListener? = backpackUseListener
    val invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack? = invisibleCallBack
}
