/*
 * Collects the view model's streamReady flow with a PrivacyCollector, so each emitted Boolean
 * toggles the privacy fragment.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.CoroutineScope

class PrivacyHandler(private val fragment: LiveWatchContainerFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        fragment.liveWatchViewModel
            .streamReady
            .collect(PrivacyCollector(fragment))
    }
}
