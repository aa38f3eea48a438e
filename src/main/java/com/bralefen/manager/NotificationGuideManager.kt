package com.bralefen.manager

/**
 * The guide that asks the user to turn the app's notifications on, per page type (the focus page
 * names "_type_focus"): it shows until the user closes it there; the time of the close and of the
 * last trip to the settings are kept as preferences.
 */
class NotificationGuideManager private constructor() {

    /** What the guide shows; it has nothing of its own to show beyond its layout. */
    class NotificationSettingData

    fun shouldShow(type: String): Boolean = PreferenceManagerLite.getLongPref(KEY_CLOSE + type, 0L) == 0L

    fun setCloseTime(type: String, time: Long) {
        PreferenceManagerLite.putLongPref(KEY_CLOSE + type, time)
    }

    fun setOpenSettingTime(time: Long) {
        PreferenceManagerLite.putLongPref(KEY_OPEN_SETTING, time)
    }

    /** Hands the guide's data to [onData]. */
    fun getSettingData(onData: (NotificationSettingData) -> Unit) {
        onData(NotificationSettingData())
    }

    companion object {
        private const val KEY_CLOSE = "notification_guide_close_time"
        private const val KEY_OPEN_SETTING = "notification_guide_open_setting_time"
        private val shared by lazy { NotificationGuideManager() }

        @JvmStatic
        fun getInstance(): NotificationGuideManager = shared
    }
}
