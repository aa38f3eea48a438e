/*
 * Result of TimeRangePolicy: Valid carries the clamped range, and Invalid carries the reason and
 * the rejected source duration.
 */
package com.bralefen.dynamicavatar.editor.timeline

sealed interface TimeRangePolicyResult {
    data class Valid(
        val state: TimeRangeState,
    ) : TimeRangePolicyResult

    data class Invalid(
        val reason: TimeRangePolicyFailureReason,
        val durationMs: Long,
    ) : TimeRangePolicyResult
}
