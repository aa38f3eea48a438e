package com.bralefen.dylayout.utils

import android.content.res.Resources

/**
 * Helpers of the dynamic (server-described) room layout: reading layout properties, turning
 * layout units (dp, as the H5 pages use CSS px) into pixels, and the offset of the layout on
 * screen that render rects are reported with.
 */
object DyUtils {

    @Volatile
    private var topInset: Int = 0

    /**
     * Property flags arrive as "1"/"0" or "true"/"false"; anything else (empty, missing) gives
     * [defValue].
     */
    fun parseBoolean(value: String?, defValue: Boolean): Boolean {
        val v = value?.trim() ?: return defValue
        return when {
            v == "1" || v.equals("true", ignoreCase = true) -> true
            v == "0" || v.equals("false", ignoreCase = true) -> false
            else -> defValue
        }
    }

    /** A missing number (NaN) or an infinite one reads as 0. */
    fun safeFloat(value: Double): Float {
        return if (value.isNaN() || value.isInfinite()) 0f else value.toFloat()
    }

    /** Layout units to pixels, rounded. */
    fun toPx(value: Double): Int {
        val density = Resources.getSystem().displayMetrics.density
        return Math.round(value * density).toInt()
    }

    /** Top margin the room keeps free for the system bars; render rects are moved down by it. */
    fun setWindowInsets(top: Int) {
        topInset = top
    }

    /** The room's insets have only a top part (see [setWindowInsets]): no sideways shift. */
    fun getOffsetX(): Int = 0

    fun getOffsetY(): Int = topInset
}
