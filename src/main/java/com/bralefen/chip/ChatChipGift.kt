package com.bralefen.chip

import com.bralefen.bean.chat.BaseChat
import org.json.JSONObject

/**
 * Chip-gift message of a room (type 144). Only the base fields are read here; the chip gift
 * itself is handled by the room.
 */
class ChatChipGift : BaseChat() {

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean = true
}
