package com.prinono.zego

import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.wallet.WorldRedPacketItemBean

/**
 * What the room's red packet group tells the subscript (corner badge) area: the world red packet
 * to show (null hides it) and its skin and time, the popularity red packet's status and time, and
 * the start and end of a live share red packet.
 */
interface RedPacketSubscriptCallback {
    fun configWorldRedPacketSkin(itemBean: WorldRedPacketItemBean?)

    fun setRenqiRedPacketTime(time: Long)

    fun setWorldRedPacketTime(time: String?)

    fun updateRenqiRedPacketStatus(status: Int)

    fun updateWorldRedPacket(worldRedPacket: WorldRedPacketItemBean?, relateId: String?)

    fun onFetchLiveShareRedPacket(renqiRedPacketInfo: RenqiRedPacketInfo, isHost: Boolean, isStart: Boolean)

    fun onLiveShareRedPacketEnd()
}
