/*
 * Bundles an enable flag, channel name, reason text and detection parameters into one immutable
 * value.
 */
package com.bralefen.live.dance

import com.bralefen.video_render.detector.DanceDetectionParams

data class DanceRecognitionLaunchArgs(
    val enable: Boolean,
    val channelName: String,
    val reason: String,
    val detectionParams: DanceDetectionParams,
)
