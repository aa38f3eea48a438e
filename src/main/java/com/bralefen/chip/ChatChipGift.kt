package com.bralefen.chip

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
}
