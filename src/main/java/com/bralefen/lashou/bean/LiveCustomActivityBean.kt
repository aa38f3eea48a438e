package com.bralefen.lashou.bean

import com.bralefen.bean.chat.BaseChat
import org.json.JSONObject

/**
 * Custom activity of a room (type 265). Only the base fields are read here.
 */
class LiveCustomActivityBean : BaseChat() {

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean = true
}
