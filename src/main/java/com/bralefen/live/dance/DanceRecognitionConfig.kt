/*
 * Immutable settings read by the launch checks. The defaults mean enabled for the default channel,
 * with no SDK or uid limits.
 */
package com.bralefen.live.dance

import com.bralefen.video_render.detector.DanceDetectionParams

data class DanceRecognitionConfig(
    val enable: Boolean = true,
    val minAndroidSdk: Int = 0,
    val uidSuffixWhiteList: Set<String> = emptySet(),
    val uidSuffixBlackList: Set<String> = emptySet(),
    val channels: Set<String> = setOf("跳舞"),
    val detectionParams: DanceDetectionParams = DanceDetectionParams()
)
