/*
 * Holds one immutable set of recognition inputs for a source. The defaults mean no source, no
 * scene, empty ids and track index -1. withGeneration gives a copy stamped with a new generation.
 * toGateKey projects the fields that decide eligibility into a separate key type.
 */
package com.bralefen.live.hard.song

data class KtvRecognitionStateSnapshot(
    val source: KtvRecognitionSource = KtvRecognitionSource.NONE,
    val scene: KtvRecognitionScene = KtvRecognitionScene.NONE,
    val songId: String = "",
    val liveId: String = "",
    val trackIndex: Int = -1,
    val playMusicVolume: Float = 0.6f,
    val isPlaying: Boolean = false,
    val playbackConfirmed: Boolean = false,
    val trackConfirmed: Boolean = false,
    val headsetConnected: Boolean = false,
    val legacyRecognitionEnabled: Boolean = true,
    val cloudEnabled: Boolean = false,
    val generation: Long = 0L,
) {
    /**
     * copy keeps every other field, so a snapshot at generation 3 passed 4 differs from the
     * original only in generation.
     */
    fun withGeneration(nextGeneration: Long): KtvRecognitionStateSnapshot = copy(generation = nextGeneration)

    // Volume, cloud flag and generation are left out of the gate key.
    fun toGateKey(): KtvRecognitionStateGateKey {
        // Two snapshots that differ only in volume, for example 0.6 and 0.8, produce keys with
        // identical field values.
        return KtvRecognitionStateGateKey(
            source = source,
            scene = scene,
            songId = songId,
            liveId = liveId,
            trackIndex = trackIndex,
            isPlaying = isPlaying,
            playbackConfirmed = playbackConfirmed,
            trackConfirmed = trackConfirmed,
            headsetConnected = headsetConnected,
            legacyRecognitionEnabled = legacyRecognitionEnabled,
        )
    }
}
