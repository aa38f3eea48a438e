/*
 * Starts session observation in its own child coroutine, then suspends collecting business states
 * until the scope is cancelled.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class BusinessStateLauncher(
    private val fragment: LiveWatchContainerFragment
) {
    suspend fun run(scope: CoroutineScope) {
        // This job becomes the parent of the sync scope; it is null if the context holds no Job.
        val job = scope.coroutineContext[Job]
        scope.launch {
            BusinessSessionObserver(fragment).run(this)
        }
        fragment.liveWatchViewModel.businessState.collect(BusinessStateCollector(fragment, job))
    }
}
