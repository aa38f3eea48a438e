/*
 * Immutable set of enhancement switches plus a match weight. clampMatch returns a copy with match
 * forced into 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0. Both presets use match 1.
 */
package com.bralefen.video_render.engine.enhance

import kotlin.jvm.JvmField

data class VideoEnhanceOptions(
    val denoiseEnabled: Boolean,
    val srEnabled: Boolean,
    val extraSharpenEnabled: Boolean,
    val match: Float
) {
    fun clampMatch(): VideoEnhanceOptions {
        return copy(match = match.coerceIn(0f, 1f))
    }

    companion object {
        @JvmField
        val DISABLED = VideoEnhanceOptions(
            denoiseEnabled = false,
            srEnabled = false,
            extraSharpenEnabled = false,
            match = 1f
        )

        @JvmField
        val ENABLED_ALL = VideoEnhanceOptions(
            denoiseEnabled = true,
            srEnabled = true,
            extraSharpenEnabled = true,
            match = 1f
        )
    }
}
