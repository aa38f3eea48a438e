/*
 * Models one preview cycle as a closed set of states: a cover, preparing and playing for video or
 * live, and an end, where only the end may lack a snapshot.
 */
package com.bralefen.home.channels.hot.autoplay

sealed class HotPreviewCycleState {
    object Cover : HotPreviewCycleState()

    data class VideoPreparing(
        val snapshot: PreviewCycleSnapshot,
        val hadFirstFrame: Boolean = false
    ) : HotPreviewCycleState()

    data class VideoPlaying(
        val snapshot: PreviewCycleSnapshot
    ) : HotPreviewCycleState()

    data class LivePreparing(
        val snapshot: PreviewCycleSnapshot
    ) : HotPreviewCycleState()

    data class LivePlaying(
        val snapshot: PreviewCycleSnapshot
    ) : HotPreviewCycleState()

    /**
     * The private reason still counts in this data class's equality and toString.
     */
    data class Ended(
        private val reason: PreviewCycleEndReason,
        val snapshot: PreviewCycleSnapshot?
    ) : HotPreviewCycleState()
}
