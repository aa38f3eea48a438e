/*
 * Whether zoom is allowed and its upper limit; the default turns zoom off with max 1.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

data class LiveVideoScalePolicy(
    val enabled: Boolean = false,
    val maxScale: Float = 1f
) {
    /**
     * Values below 1 read as 1, so the limit never shrinks below unscaled size.
     */
    val coercedMaxScale: Float
        get() = maxScale.coerceAtLeast(1f)

    companion object {
        private val DEFAULT = LiveVideoScalePolicy()

        fun getDefault(): LiveVideoScalePolicy = DEFAULT
    }
}
