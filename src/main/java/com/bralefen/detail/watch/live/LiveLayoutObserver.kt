/*
 * Collects layout states with collectLatest, so a new state cancels a handler that is still
 * waiting for the previous layout to become visible. When the collecting coroutine's job
 * completes, position state is reset, and the dynamic view is removed only if the fragment is
 * still added.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

class LiveLayoutObserver(
    private val flow: StateFlow<SealedLiveLayoutState>,
    private val fragment: LiveWatchContainerFragment
) {
    private fun onJobCompleted(fragment: LiveWatchContainerFragment, e: Throwable?) {
        fragment.resetPositionState()
        if (fragment.isAdded) {
            fragment.removeDyViewFragment()
        }
    }

    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.coroutineContext[Job]
        job?.invokeOnCompletion { onJobCompleted(fragment, it) }
        flow.collectLatest { LiveLayoutHandler(fragment).invoke(it) }
    }
}
