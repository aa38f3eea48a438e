/*
 * Reads and writes screen brightness for whichever activity the provider returns at each call, and
 * does nothing or returns null once there is none. System brightness prefers the display's
 * brightness info on newer platform levels and otherwise falls back to the integer system setting.
 * Window brightness is read and written through the window's layout attributes.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

import android.app.Activity
import android.os.Build
import android.provider.Settings

class ActivityLiveVideoScaleBrightnessHost(
    private val activityProvider: () -> Activity?
) : LiveVideoScaleBrightnessHost {

    override fun getSystemBrightness(): Float? {
        val activity = activityProvider() ?: return null
        // A valid reading from the display takes precedence over the system setting below.
        readBrightnessInfo(activity)?.let { return it }
        val system = Settings.System.getInt(
            activity.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            -1
        )
        if (system < 0) {
            return null
        }
        // Maps the integer setting into 0..1, e.g. 128 becomes about 0.50; a missing setting reads
        // as the -1 default and returns null above.
        return (system / 255f).coerceIn(0f, 1f)
    }

    override fun getWindowBrightness(): Float? {
        val activity = activityProvider() ?: return null
        return activity.window?.attributes?.screenBrightness
    }

    override fun setWindowBrightness(brightness: Float) {
        val activity = activityProvider() ?: return
        val window = activity.window ?: return
        val attributes = window.attributes
        attributes.screenBrightness = brightness
        // The attributes must be assigned back to the window for the new brightness to take
        // effect.
        window.attributes = attributes
    }

    private fun readBrightnessInfo(activity: Activity): Float? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return null
        }
        // Display brightness info is read via reflection; any failure yields null
        return runCatching {
            val display = activity.display ?: return@runCatching null
            val brightnessInfo = display.javaClass.getMethod("getBrightnessInfo").invoke(display)
                ?: return@runCatching null
            val brightness = brightnessInfo.javaClass.getMethod("getBrightness").invoke(brightnessInfo)
            (brightness as? Number)?.toFloat()
        }.getOrNull()?.takeIf { it.isValidBrightness() }
    }

    private fun Float.isValidBrightness(): Boolean {
        return !isInfinite() && !isNaN() && this in 0f..1f
    }
}
