/*
 * Computes a brightness that rises linearly as the scale goes above 1 and is held between the base
 * and the maximum.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

object LiveVideoScaleBrightnessMath {

    fun computeTargetBrightness(
        baseBrightness: Float,
        scale: Float,
        maxBrightness: Float,
        coefficient: Float
    ): Float {
        // NaN or infinite inputs fall back to neutral values: base 0, scale 1, maximum 1 and
        // coefficient 0.
        val normalizedBase = baseBrightness.takeIf { !it.isInvalidFloat() }?.coerceIn(0f, 1f) ?: 0f
        val normalizedScale = scale.takeIf { !it.isInvalidFloat() }?.coerceAtLeast(1f) ?: 1f
        val normalizedMax = maxBrightness
            .takeIf { !it.isInvalidFloat() }
            ?.coerceIn(0f, 1f)
            ?: 1f
        val normalizedCoefficient = coefficient
            .takeIf { !it.isInvalidFloat() }
            ?.coerceAtLeast(0f)
            ?: 0f
        // E.g. base 0.4, scale 1.5 and coefficient 0.2 give 0.4 + 0.5 × 0.2 = 0.5. With a maximum
        // of 0.3 the result is held at the base, 0.4, because the target is never lowered below
        // the base.
        val targetBrightness = normalizedBase +
            (normalizedScale - 1f) * normalizedCoefficient
        return minOf(normalizedMax, targetBrightness)
            .coerceAtLeast(normalizedBase)
            .coerceIn(0f, 1f)
    }

    private fun Float.isInvalidFloat(): Boolean {
        return isInfinite() || isNaN()
    }
}
