/*
 * Tapped image info whose aspect ratio falls back to square.
 */
package com.bralefen.imchat.model

import androidx.annotation.Keep

@Keep
data class ClickImageInfo(
    val url: String?, val width: Int?, val height: Int?,
        val scheme: String?) {
    /**
     * Width divided by height when both are positive. For example, 300 by 200 gives 1.5. A null or
     * non-positive side gives 1f.
     */
    fun getAspect(): Float {
        return if ((width ?: 0) > 0 && (height ?: 0) > 0)
            width!!.toFloat() / height!!.toFloat()
        else 1f
    }
}
