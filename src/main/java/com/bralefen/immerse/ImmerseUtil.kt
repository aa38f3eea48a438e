package com.bralefen.immerse

import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat

/**
 * Immersive windows: the window draws the status bar's background itself, in the colour given
 * (0 = transparent, so the screen's own top shows through).
 */
object ImmerseUtil {

    /**
     * With [fitSystemWindows] the content stays below the status bar; without it the content
     * draws beneath the status bar too. Uses only window flags and attributes, so it may run
     * before the activity's content view is set.
     */
    @JvmStatic
    fun setImmerse(window: Window, fitSystemWindows: Boolean, color: Int) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        WindowCompat.setDecorFitsSystemWindows(window, fitSystemWindows)
    }
}
