/*
 * Holds the built timeline, which scrolls only when there are more ticks than visible slots, for
 * example 13 ticks with 12 visible.
 */
package com.bralefen.dynamicavatar.editor.timeline

data class FrameTimelineState(
    val durationMs: Long,
    val frameIntervalMs: Long,
    val visibleTickCount: Int,
    val ticks: List<FrameTimelineTick>,
    val initialVisibleWindow: FrameTimelineWindow,
) {
    val tickCount: Int
        get() = ticks.size

    val isScrollable: Boolean
        get() = tickCount > visibleTickCount
}
