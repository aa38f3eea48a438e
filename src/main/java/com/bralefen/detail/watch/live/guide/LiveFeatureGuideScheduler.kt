/*
 * A single-method interface, so a lambda can implement it; it runs an action after a delay and
 * returns a handle that can cancel it.
 */
package com.bralefen.detail.watch.live.guide

fun interface LiveFeatureGuideScheduler {
    fun schedule(delayMillis: Long, action: () -> Unit): LiveFeatureGuideCancellable
}
