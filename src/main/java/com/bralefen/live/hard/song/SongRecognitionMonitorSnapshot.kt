/*
 * Holds one read-only picture of the song recognition monitor's state for
 * SongRecognitionMonitorTextFormatter to print. Generation, ids, volume, flags and last results
 * have no defaults and must be supplied.
 */
package com.bralefen.live.hard.song

/**
 * Source, scene, ineligible reason and the three confirmation flags default to NONE,
 * SOURCE_NOT_KTV and false, so a snapshot built without them shows a non-KTV source with nothing
 * confirmed.
 */
internal data class SongRecognitionMonitorSnapshot(
    val generation: Long,
    val source: KtvRecognitionSource = KtvRecognitionSource.NONE,
    val scene: KtvRecognitionScene = KtvRecognitionScene.NONE,
    val ineligibleReason: KtvRecognitionIneligibleReason =
        KtvRecognitionIneligibleReason.SOURCE_NOT_KTV,
    val playbackConfirmed: Boolean = false,
    val trackConfirmed: Boolean = false,
    val headsetConnected: Boolean = false,
    val songId: String,
    val liveId: String,
    val uid: Long,
    val reportVersion: String,
    val trackIndex: Int,
    val playMusicVolume: Float,
    val playMusicVolumeReportThreshold: Double,
    val isPlaying: Boolean,
    val cloudEnabled: Boolean,
    val eligible: Boolean,
    val audioKitReady: Boolean,
    val isRecognizing: Boolean,
    val activeInputConfig: SongRecognitionInputConfig?,
    val lastTargets: List<SongRecognitionTarget>,
    val lastReportWindow: SongRecognitionReportWindow?,
    val lastMetricsReportResult: SongMetricsReportResult?
)
