/*
 * Reads the live and short-video frame rates from a JSON config string stored under a preference
 * key. Each getter calls ensureLoaded first, then falls back to 15 fps for any value still
 * negative, logs the value and returns it.
 */
package com.dalvalor.config

import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig
import org.json.JSONObject

object ToffeeEncodeConfig : BaseControlConfig() {
    override fun getPreferenceKey(): String {
        return "toffe_encode_config"
    }

    /**
     * 直播帧率，默认15帧
     */
    private var liveFps = -1;

    /**
     * 小视频帧率，默认15帧
     */
    private var toffeeFps = -1;
    override fun onConfigChanged(value: String) {
        try {
            val jsonObject = JSONObject(value)
            // optInt returns 15 when a key is missing or not numeric. If the JSON fails to parse,
            // both fields keep their earlier values, which are -1 until a config has been read.
            liveFps = jsonObject.optInt("live_fps", 15)
            toffeeFps = jsonObject.optInt("toffee_fps", 15)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    val LiveFps: Int
        get() {
            ensureLoaded()
            // A negative value is replaced here and stored back; for example, a config of
            // {"live_fps":-5} stores -5, and this getter turns it into 15.
            if ((liveFps < 0)) {
                liveFps = 15;
            }
            LogManagerLite.getInstance().log("ToffeEncodeConfig", "getLiveFps: "+this.liveFps)
            return this.liveFps
        }

    val ToffeeFps: Int
        get() {
            ensureLoaded()
            if (toffeeFps < 0) toffeeFps = 15;
            LogManagerLite.getInstance().log("ToffeEncodeConfig", "getToffeeFps: "+this.toffeeFps)
            return this.toffeeFps
        }
}
