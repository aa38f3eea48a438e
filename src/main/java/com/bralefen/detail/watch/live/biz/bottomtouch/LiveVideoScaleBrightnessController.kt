/*
 * Temporarily raises window brightness in step with a scale factor and later puts the window back.
 * startSession captures the current window value and a valid base, applyScale computes targets
 * through the brightness math and applies them, and restoreWindowBrightness ends the session. The
 * host is written only when a target exceeds the base, and the original value is written back only
 * if such a write happened.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

import kotlin.math.abs

class LiveVideoScaleBrightnessController(
    private val host: LiveVideoScaleBrightnessHost
) {

    private var session: Session? = null

    fun startSession(maxBrightness: Float, coefficient: Float) {
        // A second start while a session is open is ignored, as is a zero, negative, NaN or
        // infinite coefficient.
        if (session != null || coefficient.isInvalidFloat() || coefficient <= 0f) {
            return
        }
        val originalWindowBrightness = host.getWindowBrightness() ?: return
        // A window value outside 0..1, such as a negative no-override value, cannot serve as the
        // base, so system brightness is used instead; if that is unusable too, no session starts.
        val resolvedBaseBrightness = originalWindowBrightness
            .takeIf { it.isValidBrightness() }
            ?: host.getSystemBrightness()?.takeIf { it.isValidBrightness() }
            ?: return
        val resolvedMaxBrightness = maxBrightness
            .takeIf { !it.isInvalidFloat() }
            ?.coerceIn(0f, 1f)
            ?: 1f
        session = Session(
            originalWindowBrightness = originalWindowBrightness,
            baseBrightness = resolvedBaseBrightness,
            maxBrightness = resolvedMaxBrightness,
            coefficient = coefficient,
            lastTargetBrightness = resolvedBaseBrightness,
        )
    }

    fun applyScale(scale: Float) {
        val state = session ?: return
        val targetBrightness = LiveVideoScaleBrightnessMath.computeTargetBrightness(
            baseBrightness = state.baseBrightness,
            scale = scale,
            maxBrightness = state.maxBrightness,
            coefficient = state.coefficient,
        )
        // Changes of less than 0.01 from the last applied target are skipped, so tiny scale steps
        // do not rewrite the window.
        if (abs(targetBrightness - state.lastTargetBrightness) < 0.01f) {
            return
        }
        // A target within 0.01 of the base counts as no boost: the window gets its original value
        // back, only once, rather than being set to the base.
        if (targetBrightness <= state.baseBrightness + 0.01f) {
            if (state.hasWindowOverride) {
                host.setWindowBrightness(state.originalWindowBrightness)
                state.hasWindowOverride = false
            }
            state.lastTargetBrightness = state.baseBrightness
            return
        }

        host.setWindowBrightness(targetBrightness)
        state.hasWindowOverride = true
        state.lastTargetBrightness = targetBrightness
    }

    fun restoreWindowBrightness() {
        val state = session ?: return
        // Clearing the session first makes later applyScale calls do nothing and lets a new
        // session start.
        session = null
        if (state.hasWindowOverride) {
            host.setWindowBrightness(state.originalWindowBrightness)
        }
    }

    private fun Float.isValidBrightness(): Boolean {
        return !isInfinite() && !isNaN() && this in 0f..1f
    }

    private fun Float.isInvalidFloat(): Boolean {
        return isInfinite() || isNaN()
    }

    /**
     * originalWindowBrightness is kept exactly as read, even when it was unusable as a base, so
     * restoring returns the window to its prior value.
     */
    private data class Session(
        val originalWindowBrightness: Float,
        val baseBrightness: Float,
        val maxBrightness: Float,
        val coefficient: Float,
        var lastTargetBrightness: Float,
        var hasWindowOverride: Boolean = false,
    )
}
