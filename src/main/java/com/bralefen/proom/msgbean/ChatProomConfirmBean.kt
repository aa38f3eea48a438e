package com.bralefen.proom.msgbean

import com.bralefen.bean.chat.BaseChat
import org.json.JSONObject

/**
 * A host confirmed a user's link in a party room (type 241). uid and link_id name the user and
 * the link.
 */
class ChatProomConfirmBean : BaseChat() {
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
