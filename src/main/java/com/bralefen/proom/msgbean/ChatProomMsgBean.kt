package com.bralefen.proom.msgbean

import com.bralefen.bean.chat.BaseChat
import org.json.JSONObject

/**
 * Link message of a party room (types 238 to 243: list refresh, list update, status refresh, a
 * user's link ended). uid and link_id name the user and the link.
 */
class ChatProomMsgBean : BaseChat() {
    @JvmField
    var uid: String? = null
    @JvmField
    var link_id: String? = null

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean {
        if (json != null) {
            uid = json.optString("uid")
            link_id = json.optString("link_id")
        }
        return true
    }
}
