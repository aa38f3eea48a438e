package com.bralefen.push

import com.bralefen.push.bean.BasePushMessage
import org.json.JSONObject

/**
 * Push of the arena's switch states: each key of "map" is a switch and its value whether it is on.
 * MyVirtualViewModel lays the pushed states over the ones it asked the server for.
 */
class PushArenaRecord : BasePushMessage() {

    var map: HashMap<String, Boolean>? = null

    override fun parse(json: JSONObject?) {
        super.parse(json)
        val states = json?.optJSONObject("map") ?: return
        val parsed = HashMap<String, Boolean>()
        val keys = states.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            parsed[key] = states.optBoolean(key)
        }
        map = parsed
    }
}
