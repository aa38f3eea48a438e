package com.bralefen.push.bean

import org.json.JSONObject

/**
 * The number of link applications waiting in a party room (push type 374; written for the build
 * from the link fragment, which shows the count).
 */
class PushApplyLinkBean : BasePushMessage() {
    @JvmField
    var applyNum: Int = 0

    override fun parse(json: JSONObject?) {
        applyNum = json?.optInt("apply_num") ?: 0
    }
}
