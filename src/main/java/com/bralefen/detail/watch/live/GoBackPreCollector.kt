/*
 * Enables the fragment's back-press callback while the collected value is true and disables it
 * while it is false.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector

internal class GoBackPreCollector(
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.getBackPressedCallback().isEnabled = value
    }
}
