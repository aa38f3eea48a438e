// Written for the build: feed adapters import this display-statistics type but the first commit lacks it.
// A manager belongs to one tag (list/page); it measures how long each item (named by its tjdot) is
// shown, from attach to detach, while enabled.
package com.bralefen.main.statistic2

interface DisplayStatisticManager {
    val tag: String

    fun setEnabled(enabled: Boolean)

    /** The item named by [dot] starts being shown now. */
    fun onItemAttached(dot: String?)

    /** The item named by [dot] stops being shown now; its display span is kept for the next report. */
    fun onItemDetached(dot: String?)
}
