/*
 * Keeps the container fragment's loading and state screens in step with the view model: each
 * distinct mix of container state, watch state and party-room readiness either awaits the loading
 * fragment, removes the finish fragment or shows the screen for the watch state.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class ToggleLoadingAction(private val fragment: LiveWatchContainerFragment) {
    /**
     * Collects StateFlows that never complete, so this suspends until its coroutine is cancelled.
     */
    suspend fun execute() {
        combine(
            fragment.liveWatchViewModel.containerState,
            fragment.liveWatchViewModel.watchState,
            fragment.liveWatchViewModel.proomWatchReady
        ) { containerState, watchState, loading ->
            "containerState:$containerState,watchState:$watchState"
            CombineState(watchState, containerState, loading)
        }.distinctUntilChanged().collect {
            val watchState = it.watchState
            val containerState = it.containerState
            if (it.proomWatchReadyState) {
                fragment.awaitLoadingFragment()
            }
            when (containerState) {
                LiveWatchContainerState.HIDE -> {
                    fragment.removeLoadingFinishFragment()
                }
                LiveWatchContainerState.PREVIEWING,
                LiveWatchContainerState.VISIBLE,
                LiveWatchContainerState.PEEKING -> {
                    fragment.showStateFragment(watchState)
                }
            }
        }
    }
}
