/*
 * Reads data.nearby.default from a JSON response and stores it as the nearby default tab. When
 * nearby is missing nothing changes. Any exception while reading, and any request failure, is
 * logged with HttpConstant.Nearby.h and the response JSON.
 */
package com.bralefen.user.net

import com.engine.logfile.LogManagerLite
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtils
import org.json.JSONObject

class NearbyDefaultTabJsonListener : JsonRequestListener {

    override fun onResponse(jsonObject: JSONObject) {
        val logManager = LogManagerLite.getInstance()
        try {
            val data = jsonObject.optJSONObject("data")
            val nearbyObj = data.optJSONObject("nearby")
            if (nearbyObj != null) {
                // optString does not throw on a missing "default" key, so the tab is still cleared
                // and set in that case.
                val defaultTab = nearbyObj.optString("default")
                // clearNearbyDefaultTab() runs before the tab is stored, and only when nearby is present.
                UserNetHelper.clearNearbyDefaultTab()
                UserUtils.setNearbyDefaultTab(defaultTab)
            }
        } catch (e: Exception) {
            logManager.log(HttpConstant.Nearby.h + " exception " + jsonObject)
        }
    }

    override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
        val logManager = LogManagerLite.getInstance()
        logManager.log(HttpConstant.Nearby.h + " failed jsonObject:" + (jsonObject?.toString() ?: "null"))
    }

}
