package com.bralefen.detail.floatwindow

import android.os.Build

/**
 * Meizu phones (Flyme) open the overlay-permission settings without a package URI, so the floating
 * window code asks whether it runs on one.
 */
object MEIZU {

    /** True when the maker is Meizu or the system build is Flyme. */
    @JvmStatic
    fun isMeizu(): Boolean =
        "meizu".equals(Build.MANUFACTURER, ignoreCase = true) ||
            (Build.DISPLAY ?: "").contains("flyme", ignoreCase = true)
}
