/*
 * Waits until the view model's mainWatchingState first emits true, then reports this fragment's
 * position as selected to the listener; nothing is reported if the listener is null.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.first

internal suspend fun notifyWatchStart(fragment: LiveWatchContainerFragment) {
    fragment.liveWatchViewModel.mainWatchingState.first { it }
    fragment.listener?.onPageSelected(fragment.position)
}
