package com.bralefen.live.hd.manager

import com.bralefen.finder.event.FinderEventsManager

/**
 * Counts the beauty task points of one opening of the beauty panel: start() begins a session, and
 * each point (toggle, mode, filter, item, intensity, clear history) is reported once per session
 * as a "beauty_task_point" event.
 */
class BeautyTaskPointManager private constructor() {

    private val reported = HashSet<String>()

    @Synchronized
    fun start() {
        reported.clear()
    }

    /** True when the point was new in this session and has been sent. */
    @Synchronized
    fun report(point: String): Boolean {
        if (!reported.add(point)) {
            return false
        }
        FinderEventsManager.reportBeautyTaskPoint(point)
        return true
    }

    companion object {
        private val instance = BeautyTaskPointManager()

        @JvmStatic
        fun tracker(): BeautyTaskPointManager = instance

        @JvmStatic
        fun pointToggle() = "toggle"

        @JvmStatic
        fun pointMode() = "mode"

        @JvmStatic
        fun pointFilter() = "filter"

        @JvmStatic
        fun pointItem() = "item"

        @JvmStatic
        fun pointIntensity() = "intensity"

        @JvmStatic
        fun pointClearHistory() = "clear_history"
    }
}
