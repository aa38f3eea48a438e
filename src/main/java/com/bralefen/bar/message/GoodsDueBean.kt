package com.bralefen.bar.message

import com.bralefen.push.bean.BasePushMessage
import org.json.JSONObject

/**
 * A viewer's goods about to run out in a room (written for the build from the watch wrapper,
 * which shows it as a tip): the room and user it is for, the button it points at (type 1 the
 * goods button, type 2 the gift button) and the tip's text.
 */
class GoodsDueBean : BasePushMessage() {
    @JvmField
    var relateId: String? = null
    @JvmField
    var uid: String? = null
    @JvmField
    var type: Int = 0
    @JvmField
    var text: String? = null

    override fun parse(json: JSONObject?) {
        if (json == null) {
            return
        }
        relateId = json.optString("relateid")
        uid = json.optString("uid")
        type = json.optInt("tips_type")
        text = json.optString("text")
    }
}
