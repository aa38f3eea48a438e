package com.bralefen.nearby.live

import com.bralefen.main.nearby.AllVoiceLivePageListenerImpl
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivity

/**
 * Hands the nearby live pages what the app gives them: the voice live page opens a picked live
 * through [AllVoiceLivePageListenerImpl].
 */
object InjectHelper {
    fun injectAllVoiceLiveActivity(activity: AllVoiceLiveActivity) {
        activity.listener = AllVoiceLivePageListenerImpl(activity)
    }
}
