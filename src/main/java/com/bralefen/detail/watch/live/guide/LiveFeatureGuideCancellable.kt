/*
 * Handle for cancelling scheduled work, which a lambda can implement.
 */
package com.bralefen.detail.watch.live.guide

fun interface LiveFeatureGuideCancellable {
    fun cancel()
}
