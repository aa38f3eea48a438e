/*
 * Pairs the eligibility verdict with its reason and the snapshot it came from.
 */
package com.bralefen.live.hard.song

data class KtvRecognitionGateResult(
    val eligible: Boolean,
    val ineligibleReason: KtvRecognitionIneligibleReason,
    val snapshot: KtvRecognitionStateSnapshot
)
