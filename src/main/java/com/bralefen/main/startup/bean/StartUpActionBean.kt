package com.bralefen.main.startup.bean

import org.json.JSONObject

/** One action that the server asks the main screen to run at start: open [schema] after [delay] ms. */
class StartUpActionBean {
    var actionId: String? = null
    var activityId: String? = null
    var triggerDepend: Int = 0
    var delay: Long = 0
    var schema: String? = null
    var extend: JSONObject? = null
}
