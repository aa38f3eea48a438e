/*
 * True only for VideoPlaying and LivePlaying; the preparing states, Cover and Ended all count as
 * not playing.
 */
package com.bralefen.home.channels.hot.autoplay

internal val HotPreviewCycleState.isPlaying: Boolean
    get() = this is HotPreviewCycleState.VideoPlaying ||
        this is HotPreviewCycleState.LivePlaying
