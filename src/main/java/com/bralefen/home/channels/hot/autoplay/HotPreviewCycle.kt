/*
 * Tracks one preview cycle as a state machine. It starts at Cover, enters a video or live
 * preparing state, moves to playing and finishes as Ended with a reason. start builds one
 * PreviewCycleSnapshot holding the video, a start time and a deadline from the injected clock.
 * Every later state reuses that snapshot, so the deadline stays fixed for the cycle. A new start
 * is refused only while a cycle is active, so from Cover or Ended it begins a fresh cycle.
 */
package com.bralefen.home.channels.hot.autoplay

import com.bralefen.bean.feed.ShortVideoPreviewContent

internal class HotPreviewCycle(
    private val previewDurationMillis: Long,
    private val elapsedRealtime: () -> Long,
) {
    internal var state: HotPreviewCycleState = HotPreviewCycleState.Cover
        private set

    /**
     * Returns false and changes nothing while a cycle is active. A null content or missing video
     * picks the live path. For example, a clock reading of 1_000 with a 5_000 duration gives a
     * deadline of 6_000.
     */
    internal fun start(content: ShortVideoPreviewContent?): Boolean {
        if (isActive()) return false
        val startMillis = elapsedRealtime()
        val video = content?.video
        val snapshot = PreviewCycleSnapshot(
            video = video,
            startedAtElapsedRealtime = startMillis,
            deadlineElapsedRealtime = startMillis + previewDurationMillis,
        )
        state = if (video == null) {
            HotPreviewCycleState.LivePreparing(snapshot)
        } else {
            HotPreviewCycleState.VideoPreparing(snapshot)
        }
        return true
    }

    /**
     * Promotes only a VideoPreparing whose hadFirstFrame is set, which pauseVideo does; every
     * other state is left alone.
     */
    internal fun startVideoIfReady() {
        val preparing = state as? HotPreviewCycleState.VideoPreparing ?: return
        if (preparing.hadFirstFrame) {
            state = HotPreviewCycleState.VideoPlaying(preparing.snapshot)
        }
    }

    /**
     * Promotes VideoPreparing to VideoPlaying whatever hadFirstFrame holds.
     */
    internal fun startVideoPlaying() {
        val preparing = state as? HotPreviewCycleState.VideoPreparing ?: return
        state = HotPreviewCycleState.VideoPlaying(preparing.snapshot)
    }

    /**
     * VideoPlaying drops back to VideoPreparing with hadFirstFrame true, so startVideoIfReady can
     * resume it. A VideoPreparing is kept as it is, and other states return untouched.
     */
    internal fun pauseVideo() {
        val player = when (val current = state) {
            is HotPreviewCycleState.VideoPlaying -> HotPreviewCycleState.VideoPreparing(current.snapshot, hadFirstFrame = true)
            is HotPreviewCycleState.VideoPreparing -> current
            else -> return
        }
        state = player
    }

    /**
     * Works only from a video state and keeps the same snapshot, so the live part shares the
     * original deadline. It returns false otherwise, including when the cycle is already live.
     */
    internal fun switchToLive(): Boolean {
        val snapshot = when (val current = state) {
            is HotPreviewCycleState.VideoPreparing -> current.snapshot
            is HotPreviewCycleState.VideoPlaying -> current.snapshot
            else -> return false
        }
        state = HotPreviewCycleState.LivePreparing(snapshot)
        return true
    }

    internal fun startLivePlaying() {
        val preparing = state as? HotPreviewCycleState.LivePreparing ?: return
        state = HotPreviewCycleState.LivePlaying(preparing.snapshot)
    }

    /**
     * Returns false when nothing is active, so a second end keeps the first reason and snapshot.
     */
    internal fun end(reason: PreviewCycleEndReason): Boolean {
        if (!isActive()) return false
        state = HotPreviewCycleState.Ended(reason, snapshot())
        return true
    }

    /**
     * Unlike reset, this leaves an active cycle running and only clears an Ended one.
     */
    internal fun resetIfEnded() {
        if (state is HotPreviewCycleState.Ended) state = HotPreviewCycleState.Cover
    }

    internal fun reset() {
        state = HotPreviewCycleState.Cover
    }

    /**
     * Cover is the only state without a snapshot; Ended keeps the snapshot of the cycle it closed.
     */
    internal fun snapshot(): PreviewCycleSnapshot? =
        when (val current = state) {
            is HotPreviewCycleState.VideoPreparing -> current.snapshot
            is HotPreviewCycleState.VideoPlaying -> current.snapshot
            is HotPreviewCycleState.LivePreparing -> current.snapshot
            is HotPreviewCycleState.LivePlaying -> current.snapshot
            is HotPreviewCycleState.Ended -> current.snapshot
            HotPreviewCycleState.Cover -> null
        }

    /**
     * Cover and Ended are inactive; this check gates both start and end.
     */
    internal fun isActive(): Boolean =
        state is HotPreviewCycleState.VideoPreparing ||
            state is HotPreviewCycleState.VideoPlaying ||
            state is HotPreviewCycleState.LivePreparing ||
            state is HotPreviewCycleState.LivePlaying

    companion object
}
