package com.bralefen.dylayout

import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.utils.DisplayUtils

/**
 * Runs the dynamic (server-described) layouts of a room. Its companion gives the top offsets
 * that a layout root is placed by: below the status bar, or at the top safe area for layouts whose
 * canvas keeps clear of a screen cutout.
 */
class DyManager {

    /** The layout context of this manager's layouts: their views, seats, listeners and data. */
    private val dyContext = DyContext()

    /**
     * The controller that callers reach a layout through (its views, seats, listeners, data);
     * one per manager, kept across layouts.
     */
    fun viewController(): DyContext = dyContext

    companion object {
        /** Where the root of a layout starts below the status bar (added to its own top). */
        @JvmStatic
        fun topOffset(): Int = DisplayUtils.getStatusBarHeight()

        /** The top inset that seat rects are reported below: the same as [topOffset]. */
        @JvmStatic
        fun topInset(): Int = topOffset()

        /**
         * The top safe area that a "canvasMargin" layout starts at instead: the room's top inset
         * (set through DyUtils.setWindowInsets) when it is larger than the status bar.
         */
        @JvmStatic
        fun canvasMarginTop(): Int = maxOf(DyUtils.getOffsetY(), topOffset())
    }
}
