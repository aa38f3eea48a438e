package com.bralefen.proom

import com.bralefen.dylayout.utils.DyUtils

/**
 * Reading the party room's virtual-view layouts: they use the units and flags of the dynamic room
 * layout (see [DyUtils]).
 */
object ProomLayoutUtils {

    /** A layout value (dp) in pixels, rounded; a missing value (NaN) gives 0. */
    @JvmStatic
    fun toPx(value: Double): Int = DyUtils.toPx(value)

    /** A layout flag: "1"/"true" or "0"/"false"; anything else gives [defValue]. */
    @JvmStatic
    fun parseBoolean(value: String?, defValue: Boolean): Boolean = DyUtils.parseBoolean(value, defValue)

    /** A text size of the layout (sp, as the pages give it); a missing one (NaN) gives 0. */
    @JvmStatic
    fun scaleTextSize(value: Double): Float = DyUtils.safeFloat(value)

    @JvmStatic
    fun scaleTextSizeFloat(value: Float): Float = scaleTextSize(value.toDouble())
}
