/*
 * Suspends until the view model's closed flow emits true, then tells the fragment's listener, if
 * one is set, that the page at the fragment's position closed.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class LiveCloseHandler(private val fragment: LiveWatchContainerFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the close flag turns true
        fragment.liveWatchViewModel
            .closed
            .first { LiveCloseFlagLambda().invokeBoolean(it) }
        fragment.listener?.onPageClosed(fragment.position)
    }
}
