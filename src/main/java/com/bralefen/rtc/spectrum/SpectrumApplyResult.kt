/*
 * Outcome of a configure call; failedStage and sdkCode may be null.
 */
package com.bralefen.rtc.spectrum

data class SpectrumApplyResult(
    val state: SpectrumApplyState, val desiredEnabled: Boolean, val acceptingFrames: Boolean,
    val monitorEpoch: Long, val failedStage: SpectrumFailureStage?, val sdkCode: Int?,
)
