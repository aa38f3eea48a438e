/*
 * Emits true for each business state only when the state is NORMAL and the fragment's isProom
 * reports true.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector

internal class BusinessProomCollector(
    private val collector: FlowCollector<Boolean>,
    private val fragment: LiveWatchContainerFragment
) : FlowCollector<BusinessState> {
    override suspend fun emit(value: BusinessState) {
        collector.emit(value == BusinessState.NORMAL && fragment.isProom())
    }
}
