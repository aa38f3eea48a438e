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
    var chipGiftBean: ChipGiftBean? = null

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean {
        if (json == null) {
            return false
        }
        chipGiftBean = JSONUtils.fromJson(ChipGiftBean::class.java, json.toString())
        return chipGiftBean != null
    }

    companion object {
        /** A chip gift made on this device (type 144 like a pushed one) that invites the viewer to share the room. */
        @JvmStatic
        fun createShareTip(): ChatChipGift = ChatChipGift().apply {
            type = 144
            chipGiftBean = ChipGiftBean()
        }

        /** A chip gift made on this device for a shared popularity red packet: its feed, ts id and sender. */
        @JvmStatic
        fun createShareRedPacket(info: RenqiRedPacketInfo?): ChatChipGift = ChatChipGift().apply {
            type = 144
            chipGiftBean = ChipGiftBean().apply {
                isRedPacket = true
                roomid = info?.feedId
                ts_id = info?.tsId
                uid = info?.senderUserInfo?.uid
            }
        }
    }
}
