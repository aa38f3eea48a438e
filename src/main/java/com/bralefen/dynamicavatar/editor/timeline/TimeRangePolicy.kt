/*
 * Turns a requested clip selection into a Valid state, or returns Invalid when the source is under
 * one second. resolveRange fixes the length first and then slides the start to fit. adjustStart
 * and adjustEnd re-resolve the current state, then move one edge while the other stays put.
 * defaultRange asks for the longest allowed clip from zero.
 */
package com.bralefen.dynamicavatar.editor.timeline

/**
 * Clamps time ranges to between [MIN_DURATION_MS] and [MAX_DURATION_MS]
 * within the source duration.
 */
object TimeRangePolicy {
    const val MIN_DURATION_MS = 1_000L
    const val MAX_DURATION_MS = 6_000L

    fun resolveRange(
        durationMs: Long,
        requestedStartMs: Long,
        requestedEndMs: Long,
    ): TimeRangePolicyResult {
        if (!isLongEnough(durationMs)) {
            return invalidDuration(durationMs)
        }

        // The upper bound is the smaller of the source length and 6000, so a 4000 ms source allows
        // at most 4000.
        val maxDurationMs = maxRangeDurationMs(durationMs)
        // For a 10000 ms source, a request of 8000..20000 has length 12000, capped to 6000. The
        // start is clamped into 0..4000, giving 4000..10000. A reversed request becomes length 0,
        // then 1000.
        val resolvedDurationMs = (requestedEndMs - requestedStartMs)
            .coerceAtLeast(0L)
            .coerceIn(MIN_DURATION_MS, maxDurationMs)
        val resolvedStartMs = requestedStartMs.coerceIn(0L, durationMs - resolvedDurationMs)
        val resolvedEndMs = resolvedStartMs + resolvedDurationMs
        return valid(startMs = resolvedStartMs, endMs = resolvedEndMs)
    }

    fun adjustStart(
        sourceDurationMs: Long,
        current: TimeRangeState,
        requestedStartMs: Long,
    ): TimeRangePolicyResult {
        val currentResult = resolveRange(sourceDurationMs, current.startMs, current.endMs)
        if (currentResult !is TimeRangePolicyResult.Valid) return currentResult
        val currentState = currentResult.state

        val maxDurationMs = maxRangeDurationMs(sourceDurationMs)
        // The start may range from end minus the max up to end minus 1000, floored at zero. With
        // end 7000 and a 6000 max, that is 1000..6000.
        return valid(
            startMs = requestedStartMs.coerceIn(
                (currentState.endMs - maxDurationMs).coerceAtLeast(0L),
                (currentState.endMs - MIN_DURATION_MS).coerceAtLeast(0L),
            ),
            endMs = currentState.endMs,
        )
    }

    fun adjustEnd(
        sourceDurationMs: Long,
        current: TimeRangeState,
        requestedEndMs: Long,
    ): TimeRangePolicyResult {
        val currentResult = resolveRange(sourceDurationMs, current.startMs, current.endMs)
        if (currentResult !is TimeRangePolicyResult.Valid) return currentResult
        val currentState = currentResult.state

        val maxDurationMs = maxRangeDurationMs(sourceDurationMs)
        // The resolved start always leaves at least 1000 ms before the source end, so this range
        // is never inverted. With start 3000 on an 8000 ms source, the end is held within
        // 4000..8000.
        return valid(
            startMs = currentState.startMs,
            endMs = requestedEndMs.coerceIn(
                currentState.startMs + MIN_DURATION_MS,
                (currentState.startMs + maxDurationMs).coerceAtMost(sourceDurationMs),
            ),
        )
    }

    fun defaultRange(durationMs: Long): TimeRangePolicyResult {
        return resolveRange(
            durationMs = durationMs,
            requestedStartMs = 0L,
            requestedEndMs = maxRangeDurationMs(durationMs),
        )
    }

    /**
     * Exactly 1000 ms passes.
     */
    fun isLongEnough(durationMs: Long): Boolean = durationMs >= MIN_DURATION_MS

    private fun maxRangeDurationMs(durationMs: Long): Long =
        durationMs.coerceAtMost(MAX_DURATION_MS)

    /**
     * The duration is derived from the endpoints, so the three fields stay consistent.
     */
    private fun valid(startMs: Long, endMs: Long): TimeRangePolicyResult.Valid {
        return TimeRangePolicyResult.Valid(
            TimeRangeState(
                startMs = startMs,
                endMs = endMs,
                durationMs = endMs - startMs,
            ),
        )
    }

    private fun invalidDuration(durationMs: Long): TimeRangePolicyResult.Invalid {
        return TimeRangePolicyResult.Invalid(
            reason = TimeRangePolicyFailureReason.DurationTooShort,
            durationMs = durationMs,
        )
    }
}
