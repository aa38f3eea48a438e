/*
 * Lists the kinds of feature guide that can be requested.
 */
package com.bralefen.detail.watch.live.guide

enum class LiveFeatureGuideType {
    LIVE_SWITCH,
    MORE_ANCHOR,
    CLEAR_SCREEN,
    RESTORE_CLEAR_SCREEN,
    VIDEO_ZOOM,
}
