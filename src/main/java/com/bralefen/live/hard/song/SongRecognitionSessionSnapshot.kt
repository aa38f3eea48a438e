/*
 * Holds one recognition session's identity, playback state and cloud config. The thresholds
 * default is derived from cloudConfig, so passing only cloudConfig also changes thresholds unless
 * thresholds is passed explicitly.
 */
package com.bralefen.live.hard.song

import com.bralefen.live.hard.KtvSingingRecognitionConfig

internal data class SongRecognitionSessionSnapshot(
    val generation: Long,
    val scene: KtvRecognitionScene = KtvRecognitionScene.NONE,
    val songId: String,
    val liveId: String = "",
    val uid: Long = 0L,
    val reportVersion: String = com.bralefen.live.hard.song.reportVersion,
    val trackIndex: Int,
    val isPlaying: Boolean,
    val playMusicVolume: Float = 0.6f,
    val cloudConfig: KtvSingingRecognitionConfig = KtvSingingRecognitionConfig(),
    val thresholds: SongRecognitionThresholds = SongRecognitionThresholds.fromConfig(cloudConfig)
)
