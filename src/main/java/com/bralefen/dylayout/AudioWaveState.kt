package com.bralefen.dylayout

import kotlin.math.max

/**
 * Written for the build (the first commit lacks it; from DyAudioWaveView and its render view): the
 * spectrum of one seat's wave. start() binds it to a speaking user, accept() takes each spectrum
 * frame that is newer than the last and valid (28 bands within 0..1), and updateVisibility shows the
 * wave while frames keep coming (for [STALE_SECONDS] after the last) and motion is not reduced; the
 * envelope decays towards each frame's peaks.
 */
class AudioWaveState {
    val raw = DoubleArray(BANDS)
    val envelope = DoubleArray(BANDS)
    var phase = 0.0
        private set
    private var enabled = false
    private var hidden = true
    private var sourceTime = Double.NEGATIVE_INFINITY
    private var acceptedAt = Double.NEGATIVE_INFINITY

    fun start() {
        reset()
        enabled = true
    }

    fun reset() {
        enabled = false
        hidden = true
        sourceTime = Double.NEGATIVE_INFINITY
        acceptedAt = Double.NEGATIVE_INFINITY
        raw.fill(0.0)
        envelope.fill(0.0)
        phase = 0.0
    }

    fun isEnabled(): Boolean = enabled

    /** Bound to a user: frames are taken and the frame clock runs. */
    fun isActive(): Boolean = enabled

    fun isHidden(): Boolean = hidden

    fun lastSourceTime(): Double = sourceTime

    fun accept(bands: List<Double>, sourceTimeSeconds: Double, now: Double): Boolean {
        if (!enabled || sourceTimeSeconds <= sourceTime || bands.size != BANDS) return false
        if (bands.any { it.isNaN() || it !in 0.0..1.0 }) return false
        sourceTime = sourceTimeSeconds
        acceptedAt = now
        for (index in 0 until BANDS) {
            raw[index] = bands[index]
            envelope[index] = max(bands[index], envelope[index] * ENVELOPE_DECAY)
        }
        return true
    }

    /** True while the wave is shown; its phase follows the clock then. */
    fun updateVisibility(now: Double, reduceMotion: Boolean): Boolean {
        hidden = !enabled || reduceMotion || now - acceptedAt > STALE_SECONDS
        if (!hidden) phase = now
        return !hidden
    }

    companion object {
        const val BANDS = 28
        const val STALE_SECONDS = 0.5
        private const val ENVELOPE_DECAY = 0.85
    }
}
