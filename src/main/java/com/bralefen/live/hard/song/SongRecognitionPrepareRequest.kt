/*
 * One prepare call: its tracker-assigned id, owning session generation, and new and previous input
 * configs.
 */
package com.bralefen.live.hard.song

internal data class SongRecognitionPrepareRequest(
    val id: Long,
    val sessionGeneration: Long,
    val inputConfig: SongRecognitionInputConfig,
    val previousInputConfig: SongRecognitionInputConfig?
)
