/*
 * Turns a timeline range into a preview range by clamping the start to zero and the end to at
 * least the start.
 */
@file:JvmName("DynamicAvatarPlayerControllerKt")

package com.bralefen.dynamicavatar.editor.preview

import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState

fun toPreviewPlaybackRange(timeRange: TimeRangeState): PreviewPlaybackRange? {
    val rangeStartMs = timeRange.startMs.coerceAtLeast(0L)
    val rangeEndMs = timeRange.endMs.coerceAtLeast(rangeStartMs)
    // For example, start -200 and end 0 clamp to 0..0 and return null.
    if (rangeEndMs <= rangeStartMs) {
        return null
    }
    return PreviewPlaybackRange(
        startMs = rangeStartMs,
        endMs = rangeEndMs
    )
}
