/*
 * Reasons a range can't be resolved; only a too-short source is defined.
 */
package com.bralefen.dynamicavatar.editor.timeline

enum class TimeRangePolicyFailureReason {
    DurationTooShort
}
