/*
 * Abstracts a preview player: a caller starts a plan clipped between a start and an end position,
 * then pauses, resumes, stops or releases it. A single listener, replaced on each assignment,
 * receives activity snapshots, completion and errors.
 */
package com.bralefen.musicplayer.outroom

interface SongPreviewPlaybackController {
    interface Listener {
        fun onPlaybackActivityChanged(snapshot: SongPreviewPlaybackSnapshot)

        fun onPlaybackEnded()

        fun onPlaybackError()
    }

    var listener: Listener?

    val hasMedia: Boolean

    val currentPositionMs: Long

    fun start(
        plan: SongPreviewPlaybackPlan,
        startPositionMs: Long,
        endPositionMs: Long,
    )

    fun pause()

    fun play()

    fun stopAndClear()

    fun release()
}
