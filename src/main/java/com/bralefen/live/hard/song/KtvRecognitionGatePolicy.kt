/*
 * Decides whether KTV song recognition may run for a state snapshot. It returns the first failed
 * condition as the reason, or NONE when every check passes.
 */
package com.bralefen.live.hard.song

object KtvRecognitionGatePolicy {

    fun evaluate(snapshot: KtvRecognitionStateSnapshot): KtvRecognitionGateResult {
        // Checks run in a fixed order, and the first failure wins. For example, with cloud off and
        // no headset, the reason is CLOUD_OFF, not HEADSET_NOT_CONNECTED.
        val reason = when {
            !snapshot.legacyRecognitionEnabled -> KtvRecognitionIneligibleReason.MULTIMODAL_SELECTED
            !snapshot.cloudEnabled -> KtvRecognitionIneligibleReason.CLOUD_OFF
            !snapshot.source.isActive -> KtvRecognitionIneligibleReason.SOURCE_NOT_KTV
            snapshot.songId.isEmpty() -> KtvRecognitionIneligibleReason.EMPTY_SONG_ID
            // A snapshot that is not playing gets the same reason as one whose playback is
            // unconfirmed.
            !snapshot.isPlaying || !snapshot.playbackConfirmed -> KtvRecognitionIneligibleReason.PLAYBACK_NOT_CONFIRMED
            !snapshot.trackConfirmed -> KtvRecognitionIneligibleReason.TRACK_NOT_CONFIRMED
            // Only track index 0 passes this check. For example, index 1 gives NOT_ACCOMPANIMENT.
            snapshot.trackIndex != 0 -> KtvRecognitionIneligibleReason.NOT_ACCOMPANIMENT
            !snapshot.headsetConnected -> KtvRecognitionIneligibleReason.HEADSET_NOT_CONNECTED
            else -> KtvRecognitionIneligibleReason.NONE
        }
        return KtvRecognitionGateResult(
            eligible = reason == KtvRecognitionIneligibleReason.NONE,
            ineligibleReason = reason,
            snapshot = snapshot
        )
    }
}
