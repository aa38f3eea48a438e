/*
 * Persists the cloud-controlled "hide followed gift" flag in preferences and reads it back. It
 * defaults to hidden both before any control arrives and when the key is missing.
 */
package com.bralefen.manager

import com.engine.logfile.LogManagerLite

import org.json.JSONObject

object HideSettings {

    private const val TAG = "HideSettings"
    private const val hideFollowedGiftKey = "hide_option_followed_gift"

    fun isHideFollowedGift(): Boolean {
        //默认隐藏
        return PreferenceManagerLite.getBooleanPref(hideFollowedGiftKey, true)
    }

    fun setControl(value: String) {
        try {
            val jsonObject = JSONObject(value)
            val hideFollowedGift = jsonObject.optBoolean("hide_option_followed_gift", true)

            LogManagerLite.getInstance().log(TAG,"setControl，hide_option_followed_gift：$hideFollowedGift")
            // Stored only after a successful parse; on failure the earlier preference stays.
            PreferenceManagerLite.putBooleanPref(hideFollowedGiftKey, hideFollowedGift)
        } catch (e: Exception) {
            e.printStackTrace()
            LogManagerLite.getInstance().log(TAG,"setControl，解析异常")
        }
    }
}
