/*
 * Groups one report window's scene, song, user, track, volume, input config, time span and reason
 * with its per-label values and optional model version.
 */
package com.bralefen.live.hard.song

data class SongRecognitionReportWindow(
    val scene: KtvRecognitionScene,
    val songId: String,
    val liveId: String,
    val uid: Long,
    val reportVersion: String,
    val trackIndex: Int,
    val playMusicVolume: Float,
    val playMusicVolumeReportThreshold: Double,
    val inputConfig: SongRecognitionInputConfig,
    val windowStartMs: Long,
    val windowEndMs: Long,
    val reason: String,
    val values: List<SongRecognitionReportValue>,
    val modelVersion: String?
)
