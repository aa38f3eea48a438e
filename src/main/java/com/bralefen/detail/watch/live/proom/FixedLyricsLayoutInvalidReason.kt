/*
 * Lists the reasons a fixed lyrics layout can be rejected, each matching one check.
 */
package com.bralefen.detail.watch.live.proom

internal enum class FixedLyricsLayoutInvalidReason {
    INVALID_VIEWPORT,
    INVALID_SCALE,
    VALUE_OUT_OF_RANGE,
    EMPTY_AFTER_TRUNCATION,
    OUTSIDE_HORIZONTAL_VIEWPORT,
    OUTSIDE_ROOT_HEIGHT
}
