/*
 * Three nullable strings: url, duration and timbre; duration is kept as text, not numeric.
 */
package com.bralefen.game.entity

import androidx.annotation.Keep

@Keep
data class VoiceSignature(
    val url: String?,
    val duration: String?,
    val timbre: String?
)
