/*
 * Maps each stream-ready value to a change in the child fragment: true shows the privacy fragment,
 * and false removes the child fragment.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector

class PrivacyCollector(private val fragment: LiveWatchContainerFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        collectPrivacy(value)
    }

    private suspend fun collectPrivacy(isPrivacy: Boolean) {
        if (isPrivacy) {
            fragment.showPrivacyFragment()
        } else {
            fragment.removeChildFragment()
        }
    }
}
