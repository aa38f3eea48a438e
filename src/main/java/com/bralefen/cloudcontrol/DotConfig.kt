/*
 * Cloud config for dot reporting that reads its JSON under a preference key and exposes a
 * play-time threshold and a network-monitor switch, with each getter calling ensureLoaded before
 * reading the fields onConfigChanged sets.
 */
package com.bralefen.cloudcontrol

import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig
import org.json.JSONObject

/**
 * 打点控制配置
 */
object DotConfig : BaseControlConfig() {
    override fun getPreferenceKey(): String = "toffe_encode_config"

    /**
     * A missing httpDot object leaves the play time unchanged; a malformed string is printed and
     * both fields keep their values.
     */
    override fun onConfigChanged(value: String) {
        try {
            val json = JSONObject(value)
            val httpDot = json.optJSONObject("httpDot")
            if (httpDot != null) {
                httpDynamicPlayTime = httpDot.optLong("dynamic_play_time", 10000)
            }
            netMonitorOpen = json.optBoolean("netMonitorOpen", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private var httpDynamicPlayTime = -1L

    fun getHttpDynamicPlayTime(): Long {
        ensureLoaded()
        //没取到时，默认为10秒
        if (httpDynamicPlayTime < 0) {
            httpDynamicPlayTime = 10 * 1000
        }
        LogManagerLite.getInstance().info("DotConfig", "getHttpDynamicPlayTime: $httpDynamicPlayTime")
        return httpDynamicPlayTime
    }

    /**
     * Stays true when no config arrives or the key is absent.
     */
    private var netMonitorOpen = true

    fun isNetMonitorOpen(): Boolean {
        ensureLoaded()
        return netMonitorOpen
    }
}
