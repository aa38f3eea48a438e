/*
 * Chooses the singing recognition monitor. It returns NONE when anchor info is disabled, LEGACY
 * when multimodal isn't selected, and MULTIMODAL only outside audio and virtual modes.
 */
package com.bralefen.live.multimodal

object SingingRecognitionMonitorDisplayPolicy {
    @JvmStatic
    fun resolveMonitorMode(
        anchorInfoEnabled: Boolean,
        multimodalSelected: Boolean,
        audioMode: Boolean,
        virtualMode: Boolean
    ): SingingRecognitionMonitorMode {
        if (!anchorInfoEnabled) return SingingRecognitionMonitorMode.NONE
        if (!multimodalSelected) return SingingRecognitionMonitorMode.LEGACY
        // For example, when anchor info is enabled, multimodal is selected and audioMode is true,
        // the result is NONE rather than LEGACY.
        if (audioMode || virtualMode) return SingingRecognitionMonitorMode.NONE
        return SingingRecognitionMonitorMode.MULTIMODAL
    }
}
