package com.bralefen.lashou.bean

import com.bralefen.bean.chat.BaseChat
import org.json.JSONObject

/**
 * Tip of a custom room activity (type 266). Only the base fields are read here.
 */
class LiveCustomActivityTipBean : BaseChat() {

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean = true
}
