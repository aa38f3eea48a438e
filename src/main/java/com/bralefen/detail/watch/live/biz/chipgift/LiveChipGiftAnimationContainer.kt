/*
 * Host contract the chip-gift fragment looks up among its parent fragments or activity for room,
 * anchor, busy state, target geometry and red-packet clicks.
 */
package com.bralefen.detail.watch.live.biz.chipgift

import android.util.Size
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.RenqiRedPacketInfo

interface LiveChipGiftAnimationContainer {

    fun getAnchor(): AuchorBean?

    fun getRoomId(): String?

    fun isBusy(): Boolean

    fun hasPendingAnimation(): Boolean

    fun onRedPacketClick(info: RenqiRedPacketInfo?)

    fun getLocation(): IntArray?

    fun getSize(): Size?
}
