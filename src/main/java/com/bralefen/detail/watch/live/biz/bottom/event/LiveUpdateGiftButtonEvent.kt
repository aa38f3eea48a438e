/*
 * Carries the pk flag, the showBuff flag and an optional giftIcon string as a LiveBottomEvent;
 * equality checks all three fields in order, and the hash folds them together the same way.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

class LiveUpdateGiftButtonEvent(val pk: Boolean,val showBuff: Boolean,val giftIcon: String?): LiveBottomEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is LiveUpdateGiftButtonEvent)
            return false
        if (pk != other.pk)
            return false
        if (showBuff != other.showBuff)
            return false
        if (giftIcon != other.giftIcon)
            return false
        return true
    }

    override fun hashCode(): Int {
        var result = pk.hashCode()
        result = 31 * result + showBuff.hashCode()
        // A null giftIcon adds 0 to the hash, which agrees with equals treating two null icons as
        // equal.
        result = 31 * result + (giftIcon?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LiveUpdateGiftButtonEvent(isPK=$pk, isShowBuff=$showBuff, giftIcon=$giftIcon)"
    }
    
}
