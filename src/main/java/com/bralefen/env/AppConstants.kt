package com.bralefen.env

import com.bralefen.manager.PreferenceManagerLite

/** App-wide switches that no line sets: each reads the preference of its own name, off by default. */
object AppConstants {

    /** Keeps the list cards' live sound off (the bandstand's voice switch starts unchecked). */
    @JvmStatic
    val disableAutoVoice: Boolean
        get() = PreferenceManagerLite.getBooleanPref("disableAutoVoice", false)
}
