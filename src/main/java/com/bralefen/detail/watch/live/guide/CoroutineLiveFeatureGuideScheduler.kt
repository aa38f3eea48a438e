/*
 * Runs an action once, after a delay, as a coroutine launched in the given scope, and returns a
 * handle that cancels that coroutine.
 */
package com.bralefen.detail.watch.live.guide

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CoroutineLiveFeatureGuideScheduler(
    private val scope: CoroutineScope
) : LiveFeatureGuideScheduler {
    override fun schedule(delayMillis: Long, action: () -> Unit): LiveFeatureGuideCancellable {
        val job = scope.launch {
            // Cancelling during this delay means the action never runs.
            delay(delayMillis)
            action()
        }
        return LiveFeatureGuideCancellable { job.cancel() }
    }
}
