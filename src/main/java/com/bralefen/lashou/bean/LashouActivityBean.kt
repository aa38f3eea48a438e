package com.bralefen.lashou.bean

import com.bralefen.bean.chat.BaseChat
import org.json.JSONObject

/**
 * Activity message of a room (types 269 and 270). Only the base fields are read here.
 */
class LashouActivityBean : BaseChat() {

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean = true
}
