/*
 * Carries an Int what code; the companion's WHAT_ANCHOR_CENTER, equal to 1, is its only named
 * value.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
data class LiveCloseCompleteArg(
    val what: Int
) {
    companion object {
        const val WHAT_ANCHOR_CENTER = 1
    }
}
