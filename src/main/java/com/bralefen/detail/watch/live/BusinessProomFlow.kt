/*
 * A cold flow: each collect re-collects the business-state source and maps every state to the
 * NORMAL-and-isProom boolean.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BusinessProomFlow(
    private val source: Flow<BusinessState>,
    private val fragment: LiveWatchContainerFragment
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(BusinessProomCollector(collector, fragment))
    }
}
