/*
 * Result of an audio wave check: whether it is on, plus a short reason code.
 */
package com.bralefen.proom.link

data class AudioWaveDecision(val enabled: Boolean, val reason: String)
