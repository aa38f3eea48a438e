/*
 * Event that carries the info of a clicked red packet; equality and hashing depend only on that
 * info.
 */
package com.bralefen.detail.watch.live.biz.redpacket.event

import com.bralefen.bean.RenqiRedPacketInfo

class LiveRedPacketClickEvent(
    val redPacketInfo: RenqiRedPacketInfo?
) : LiveRedPacketEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is LiveRedPacketClickEvent) return false

        if (redPacketInfo != other.redPacketInfo) return false

        return true
    }

    override fun hashCode(): Int {
        // A null redPacketInfo hashes to 0, which matches equals treating two events with null
        // info as equal.
        return redPacketInfo?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LiveRedPacketClickEvent(renqiRedPacketInfo=$redPacketInfo)"
    }
}
