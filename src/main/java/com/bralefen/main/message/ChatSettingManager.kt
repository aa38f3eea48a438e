package com.bralefen.main.message

import android.text.TextUtils
import com.bralefen.manager.PreferenceManagerLite
import com.engine.logfile.LogManagerLite
import org.json.JSONObject

/**
 * Private-chat settings handed down by cloud control: whether the chat lists show who is online,
 * and how often (seconds) the online states are fetched again. The last value is kept in the
 * preferences, so it holds across starts; a value that is no JSON object is not kept.
 */
object ChatSettingManager {
    private const val TAG = "ChatSettingManager"
    private const val KEY_CONTROL = "private_chat_setting_control"
    private const val DEFAULT_ONLINE_STATUS_FREQ = 60L

    @Volatile
    private var control: JSONObject? = null

    @JvmStatic
    fun updateControl(value: String?) {
        if (TextUtils.isEmpty(value)) {
            return
        }
        try {
            control = JSONObject(value!!)
            PreferenceManagerLite.putStringPref(KEY_CONTROL, value)
        } catch (e: Exception) {
            LogManagerLite.getInstance().log(TAG, "updateControl: bad value $value")
        }
    }

    private fun control(): JSONObject? {
        control?.let { return it }
        val saved = PreferenceManagerLite.getStringPref(KEY_CONTROL)
        if (TextUtils.isEmpty(saved)) {
            return null
        }
        return try {
            JSONObject(saved).also { control = it }
        } catch (e: Exception) {
            null
        }
    }

    /** Online states show only when the setting says 1. */
    @JvmStatic
    fun isOnlineShow(): Boolean = control()?.optInt("online_show", 0) == 1

    /** Seconds between two fetches of the online states; a missing or non-positive value gives 60. */
    @JvmStatic
    val onlineStatusFreq: Long
        get() = control()?.optLong("online_status_freq", DEFAULT_ONLINE_STATUS_FREQ)
            ?.takeIf { it > 0 } ?: DEFAULT_ONLINE_STATUS_FREQ
}
