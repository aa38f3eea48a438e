// Written for the build: the first commit lacks it. Whether the user agreed to the privacy policy:
// a switch that nothing sets, read from the preference of its own name (off by default).
package com.bralefen.privacy

import com.bralefen.manager.PreferenceManagerLite

object PrivacyConfig {
    @JvmStatic
    fun isPrivacyAgreed(): Boolean = PreferenceManagerLite.getBooleanPref("privacy_agreed", false)
}
