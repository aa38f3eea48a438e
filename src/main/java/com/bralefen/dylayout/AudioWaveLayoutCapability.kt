/*
 * Returns true only if some audio node under a non-null root is an audio wave.
 */
package com.bralefen.dylayout

import org.json.JSONObject

object AudioWaveLayoutCapability {
    fun hasAudioWave(root: JSONObject?): Boolean =
        root?.let { AudioWaveTarget.findAudioNodes(it).any { (_, child) -> AudioWaveTarget.isAudioWave(child) } } ?: false
}
