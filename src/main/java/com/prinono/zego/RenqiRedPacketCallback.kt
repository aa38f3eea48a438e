/*
 * Declares renqi red packet events: a fetched live-share packet with host and start flags, its
 * end, a status and a time.
 */
package com.prinono.zego

import com.bralefen.bean.RenqiRedPacketInfo

interface RenqiRedPacketCallback {
    fun onFetchLiveShareRedPacket(
        renqiRedPacketInfo: RenqiRedPacketInfo,
        isHost: Boolean,
        isStart: Boolean
    )

    fun onLiveShareRedPacketEnd()
    fun updateRenqiRedPacketStatus(status: Int)
    fun setRenqiRedPacketTime(time: Long)
}
