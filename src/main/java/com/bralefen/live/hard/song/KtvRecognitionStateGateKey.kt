/*
 * Key made of the gate-relevant state fields. As a data class, two keys are equal only when all
 * ten fields match.
 */
package com.bralefen.live.hard.song

data class KtvRecognitionStateGateKey(
    val source: KtvRecognitionSource,
    val scene: KtvRecognitionScene,
    val songId: String,
    val liveId: String,
    val trackIndex: Int,
    val isPlaying: Boolean,
    val playbackConfirmed: Boolean,
    val trackConfirmed: Boolean,
    val headsetConnected: Boolean,
    val legacyRecognitionEnabled: Boolean
)
