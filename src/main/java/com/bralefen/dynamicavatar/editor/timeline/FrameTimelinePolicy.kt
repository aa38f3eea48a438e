/*
 * Lays out thumbnail ticks for a source duration and works out which ticks are visible. Sources up
 * to 6 s get 12 equal ticks, and longer ones get 500 ms ticks, the last of which may be shorter.
 * buildState picks the layout, caps the visible count at 12 and opens the window at tick 0.
 * computeWindow clamps a later scroll position the same way.
 */
package com.bralefen.dynamicavatar.editor.timeline

import kotlin.math.ceil

object FrameTimelinePolicy {
    private const val DENSE_FRAME_INTERVAL_MS = 500L
    private const val DENSE_FRAME_THRESHOLD_MS = 6_000L
    private const val FIXED_TICK_COUNT = 12
    const val MAX_CONSECUTIVE_FAILURES = 5

    private fun buildFixedTicks(durationMs: Long): List<FrameTimelineTick> = List(FIXED_TICK_COUNT) { index ->
        val startMs = durationMs * index / FIXED_TICK_COUNT
        val endMs = durationMs * (index + 1) / FIXED_TICK_COUNT
        FrameTimelineTick(index = index, startMs = startMs, endMs = endMs)
    }

    private fun buildIntervalTicks(durationMs: Long): List<FrameTimelineTick> {
        // Rounds up so the tail is covered: 6500 ms gives 13 ticks, the last spanning 6000..6500.
        val tickCount = ceil(durationMs / DENSE_FRAME_INTERVAL_MS.toDouble()).toInt()
        return List(tickCount) { index ->
            val startMs = index * DENSE_FRAME_INTERVAL_MS
            FrameTimelineTick(
                index = index,
                startMs = startMs,
                endMs = (startMs + DENSE_FRAME_INTERVAL_MS).coerceAtMost(durationMs),
            )
        }
    }

    fun buildState(durationMs: Long): FrameTimelineState {
        val normalizedDurationMs = durationMs.coerceAtLeast(0L)
        val ticks = when {
            // A zero or negative duration gives no ticks, zero visible and an empty 0..0 window.
            normalizedDurationMs == 0L -> emptyList()
            normalizedDurationMs <= DENSE_FRAME_THRESHOLD_MS -> {
                buildFixedTicks(normalizedDurationMs)
            }
            else -> buildIntervalTicks(normalizedDurationMs)
        }
        // Reported as 500 ms for both layouts, including the fixed 12-tick one.
        val frameIntervalMs = DENSE_FRAME_INTERVAL_MS
        val visibleTickCount = ticks.size.coerceAtMost(FIXED_TICK_COUNT)
        return FrameTimelineState(
            durationMs = normalizedDurationMs,
            frameIntervalMs = frameIntervalMs,
            visibleTickCount = visibleTickCount,
            ticks = ticks,
            initialVisibleWindow = computeWindow(
                firstVisibleTickIndex = 0,
                availableTickCount = ticks.size,
                visibleTickCount = visibleTickCount,
            ),
        )
    }

    fun computeWindow(
        firstVisibleTickIndex: Int,
        availableTickCount: Int,
        visibleTickCount: Int,
    ): FrameTimelineWindow {
        if (availableTickCount <= 0 || visibleTickCount <= 0) {
            return FrameTimelineWindow(startTickIndex = 0, endTickIndexExclusive = 0)
        }
        // The start is clamped, and the end is cut at the last tick rather than the window
        // shifting back. With 20 ticks and 12 visible, a first index of 15 gives 15..20, and -3
        // gives 0..12.
        val startTickIndex = firstVisibleTickIndex.coerceIn(0, availableTickCount - 1)
        val endTickIndexExclusive = (startTickIndex + visibleTickCount).coerceAtMost(availableTickCount)
        return FrameTimelineWindow(
            startTickIndex = startTickIndex,
            endTickIndexExclusive = endTickIndexExclusive,
        )
    }

    /**
     * Strictly greater, so five failures are still tolerated and the sixth trips it.
     */
    fun isTooManyFailures(failedFrameCount: Int): Boolean = failedFrameCount > MAX_CONSECUTIVE_FAILURES
}
