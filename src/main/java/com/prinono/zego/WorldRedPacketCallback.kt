/*
 * Declares world red packet events: an update with a relate id, a time string and a skin
 * configuration.
 */
package com.prinono.zego

import com.bralefen.bean.wallet.WorldRedPacketItemBean

interface WorldRedPacketCallback {
    fun updateWorldRedPacket(worldRedPacket: WorldRedPacketItemBean?, relateId: String?)
    fun setWorldRedPacketTime(time: String?)

    fun configWorldRedPacketSkin(itemBean: WorldRedPacketItemBean?)
}
