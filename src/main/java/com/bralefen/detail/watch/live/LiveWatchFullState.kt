/*
 * Immutable value pairing a fullness flag with a requested position.
 */
package com.bralefen.detail.watch.live

data class LiveWatchFullState(
    val isFull: Boolean,
    val requestPosition: Int
) {

}
