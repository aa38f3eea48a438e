package com.bralefen.lashou.bean

import com.bralefen.bean.chat.BaseChat
import com.engine.utils.JSONUtils
import com.prinono.zego.bean.Icon_list
import org.json.JSONObject

/**
 * Custom activity of a room (type 265): the activity icon the message carries (null when the
 * message holds none).
 */
class LiveCustomActivityBean : BaseChat() {

    @JvmField
    var mScriptBean: Icon_list? = null

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean {
        mScriptBean = json?.let { JSONUtils.fromJson(Icon_list::class.java, it.toString()) }
        return true
    }
}
