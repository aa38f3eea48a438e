package com.bralefen.lashou.bean

import com.bralefen.bean.chat.BaseChat
import com.engine.utils.JSONUtils
import com.prinono.zego.bean.Icon_list
import org.json.JSONObject

/**
 * Activity message of a room (types 269 and 270): the activity icon it carries, as the badge the
 * room draws.
 */
class LashouActivityBean : BaseChat() {

    @JvmField
    var mScriptBean: LashouSubscriptTangramBean? = null

    override fun parseExtends(msgType: Int, json: JSONObject?): Boolean {
        mScriptBean = toTangram(json)
        return true
    }

    companion object {
        /** The badge of the activity icon in [json] (null when there is none). */
        @JvmStatic
        fun toTangram(json: JSONObject?): LashouSubscriptTangramBean? {
            if (json == null) {
                return null
            }
            val icon = JSONUtils.fromJson(Icon_list::class.java, json.toString()) ?: return null
            return LashouSubscriptTangramBean().apply {
                type = json.optInt("type")
                activity_id = icon.activity_id
                templateUrl = icon.templateUrl
                iconData = icon.iconData
                mScriptBean = icon
            }
        }
    }
}
