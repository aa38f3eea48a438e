/*
 * Holds UI settings delivered as a JSON string: two fade heights, plus a user-relations switch
 * with its scheme. onConfigChanged parses the string and overwrites the fields in place. Each
 * getter calls ensureLoaded before it reads. The heights start at -1, so a value that was never
 * set or is negative becomes the default (300 or 350) on first read.
 */
package com.bralefen.manager

import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig
import org.json.JSONObject

object UiSettings : BaseControlConfig() {
    override fun getPreferenceKey() = "ui_settings_key"

    private const val TAG = "UiSettings"
    private val defaultPublicRoomHeight = 300
    private val defaultPkHeight = 350

    /**
     * -1 is the "not yet set" sentinel that the getters test with < 0.
     */
    private var fadePublicRoomHeight = -1
    private var fadePkHeight = -1
    private var uiSettingInfo = UiSettingInfo()

    /**
     * 配置下发的 fade_publicroom_two_height，未下发时取默认值
     */
    val publicRoomHeight: Int
        get() {
            ensureLoaded()
            // A negative value from the config is replaced too, e.g. "fade_publicroom_two_height":
            // -5 is stored as -5, then read back as 300 and kept as 300.
            if (fadePublicRoomHeight < 0) {
                fadePublicRoomHeight = defaultPublicRoomHeight
            }
            return fadePublicRoomHeight
        }

    /**
     * 配置下发的 fade_pk_two_height，未下发时取默认值
     */
    val pkHeight: Int
        get() {
            ensureLoaded()
            if (fadePkHeight < 0) {
                fadePkHeight = defaultPkHeight
            }
            return fadePkHeight
        }


    val info: UiSettingInfo
        get() {
            ensureLoaded()
            return uiSettingInfo
        }

    override fun onConfigChanged(value: String) {
        try {
            val jsonObject = JSONObject(value)
            // optInt falls back to the default when the key is absent, so a config without heights
            // resets them to 300 and 350.
            fadePublicRoomHeight = jsonObject.optInt("fade_publicroom_two_height", defaultPublicRoomHeight)
            fadePkHeight = jsonObject.optInt("fade_pk_two_height", defaultPkHeight)

            // Without a user_relations_setting object, the previous isOpen and scheme stay
            // unchanged.
            jsonObject.optJSONObject("user_relations_setting")?.let {
                // The same UiSettingInfo instance is mutated, so a reference already taken from
                // info also sees the new values.
                uiSettingInfo.isOpen = it.optBoolean("is_open", false)
                uiSettingInfo.scheme = it.optString("scheme", "")
            }

            LogManagerLite.getInstance().log(TAG, "setControl，fade_publicroom_two_height：$fadePublicRoomHeight，fade_pk_two_height:$fadePkHeight")
        } catch (e: Exception) {
            // If the JSON text fails to parse, the constructor throws before any field is written,
            // so every old value is kept.
            e.printStackTrace()
            LogManagerLite.getInstance().log(TAG, "setControl，解析异常$value")
        }
    }

}
