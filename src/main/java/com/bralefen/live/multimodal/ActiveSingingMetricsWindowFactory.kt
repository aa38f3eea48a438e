/*
 * Builds an ActiveSingingMetricsWindow from string identifiers and a detection snapshot. The
 * version and the audio device flags come from injectable providers. By default these are the app
 * version name and KtvSingingRecognitionStatus.activeState, and tests can replace them.
 */
package com.bralefen.live.multimodal

import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.env.AppEnvLite
import com.bralefen.live.hard.song.KtvSingingRecognitionStatus
import com.bralefen.video_render.detector.MultimodalSingingResultSnapshot

@StabilityInferred(parameters = 1)
class ActiveSingingMetricsWindowFactory(
    private val versionProvider: () -> String = {
        AppEnvLite.getVersionName()?.trim().orEmpty()
    },
    private val audioDeviceFlagsProvider: () -> Long = {
        KtvSingingRecognitionStatus.activeState.toLong()
    },
) {
    fun createWindow(
        uid: String?,
        liveId: String?,
        result: MultimodalSingingResultSnapshot,
    ): ActiveSingingMetricsWindow {
        val audioDeviceFlags = audioDeviceFlagsProvider()
        // A null, blank or non-numeric uid becomes 0, so " 42 " gives 42 but "abc" gives 0, which
        // the reporter rejects as invalidUid. liveId is left untrimmed here; the reporter trims it
        // before checking it.
        return ActiveSingingMetricsWindow(
            uid = uid?.trim()?.toLongOrNull() ?: 0L,
            liveId = liveId.orEmpty(),
            version = versionProvider().trim(),
            summaryState = result.summaryState,
            hasProbability = result.hasProbability,
            probability = result.probability,
            finalState = result.finalState,
            audioDeviceFlags = audioDeviceFlags,
            modelVersion = result.modelVersion,
        )
    }
}
