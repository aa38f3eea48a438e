package com.bralefen.chip

import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.engine.utils.JSONUtils
import org.json.JSONObject

/**
 * Chip-gift message of a room (type 144): the chip gift it starts, read from the message's
 * extends object.
 */
class ChatChipGift : BaseChat() {

    @JvmField
    var chipGiftBean: ChipGiftBean = ChipGiftBean()

    /** What a message made on this device carries besides the bean (the shared red packet's info). */
    @JvmField
    var extra: Any? = null

    private var shareRedPacketEnd = false

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean {
        if (json == null) {
            return false
        }
        chipGiftBean = JSONUtils.fromJson(ChipGiftBean::class.java, json.toString()) ?: return false
        return true
    }

    /** The room's shared red packet is over (made on this device when the room refreshes). */
    fun isShareRedPacketEnd(): Boolean = shareRedPacketEnd

    /** A shared popularity red packet reached this room; its info is in extra. */
    fun isReceiveShareRedpacket(): Boolean = chipGiftBean.isRedPacket

    companion object {
        /** A chip gift made on this device (type 144 like a pushed one) that ends the room's shared red packet. */
        @JvmStatic
        fun createShareTip(): ChatChipGift = ChatChipGift().apply {
            type = 144
            chipGiftBean = ChipGiftBean()
            shareRedPacketEnd = true
        }

        /** A chip gift made on this device for a shared popularity red packet: its feed, ts id and sender. */
        @JvmStatic
        fun createShareRedPacket(info: RenqiRedPacketInfo?): ChatChipGift = ChatChipGift().apply {
            type = 144
            extra = info
            chipGiftBean = ChipGiftBean().apply {
                isRedPacket = true
                roomid = info?.feedId
                ts_id = info?.tsId
                uid = info?.senderUserInfo?.uid
            }
        }
    }
}
