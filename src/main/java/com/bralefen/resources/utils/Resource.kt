package com.bralefen.resources.utils

import android.content.res.Resources
import com.bralefen.base.BaseApplication

/**
 * dp to px by the density of the application's resources (the system's before it starts).
 * Int results are rounded to the nearest pixel.
 */
object Resource {

    private val density: Float
        get() = (BaseApplication.getContext()?.resources ?: Resources.getSystem()).displayMetrics.density

    fun dpToPxFloat(dp: Float): Float = dp * density

    fun dpToPx(dp: Int): Int = (dp * density + 0.5f).toInt()

    fun dpToPx(dp: Float): Int = (dp * density + 0.5f).toInt()

    fun dp(dp: Int): Int = dpToPx(dp)

    fun dp2px(dp: Int): Int = dpToPx(dp)

    fun dip2px(dp: Int): Int = dpToPx(dp)

    fun dpToPxF(dp: Float): Float = dpToPxFloat(dp)

    fun dp2pxFloat(dp: Float): Float = dpToPxFloat(dp)

    /** A corner radius given in dp, in pixels. */
    fun getRadiusType(dp: Int): Int = dpToPx(dp)
}
