/*
 * Names the reasons a preview cycle ended: timeout, rebind, lifecycle, completion, buffering or
 * failure.
 */
package com.bralefen.home.channels.hot.autoplay

enum class PreviewCycleEndReason {
    TIMEOUT,
    REBIND,
    DETACHED_OR_LIFECYCLE,
    VIDEO_COMPLETED,
    LIVE_COMPLETED,
    LIVE_BUFFERING,
    VIDEO_START_FAILED,
    LIVE_START_FAILED,
    LIVE_ERROR,
}
