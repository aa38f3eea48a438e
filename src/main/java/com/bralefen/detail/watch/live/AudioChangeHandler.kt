/*
 * Sends the given audio states to one of two callbacks, depending on the push and audio flags.
 */
package com.bralefen.detail.watch.live

/**
 * 根据两个开关状态回调音频状态。
 */
class AudioChangeHandler(
    private val onAudioChange: (Map<String, Boolean>) -> Unit,
    private val onDisabled: () -> Unit,
) {
    suspend fun collectAudioState(audioStates: Map<String, Boolean>, isPushing: Boolean, isAudioEnabled: Boolean) {
        if (isPushing) {
            // With audio enabled an empty map is sent; otherwise the given states pass through
            // unchanged.
            if (isAudioEnabled) onAudioChange(emptyMap()) else onAudioChange(audioStates)
        } else {
            onDisabled()
        }
    }
}
