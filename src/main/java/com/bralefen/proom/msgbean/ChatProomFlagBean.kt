package com.bralefen.proom.msgbean

import com.bralefen.bean.chat.BaseChat
import org.json.JSONObject

/**
 * A linked user of a party room switched audio or video (type 245): uid names the user, av_flags
 * holds the audio and video bits, mode the link mode.
 */
class ChatProomFlagBean : BaseChat() {
    @JvmField
    var uid: String? = null

    @JvmField
    var av_flags: Int = 0

    @JvmField
    var mode: String? = null

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean {
        if (json != null) {
            uid = json.optString("uid")
            av_flags = json.optInt("av_flags")
            mode = json.optString("mode")
        }
        return true
    }
}
