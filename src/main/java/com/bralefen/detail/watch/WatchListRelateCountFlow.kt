/*
 * Maps an upstream list flow to a flow of distinct relateId counts by collecting the source
 * through WatchListRelateCountCollector.
 */
package com.bralefen.detail.watch

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WatchListRelateCountFlow(
    private val source: Flow<List<*>>
) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(WatchListRelateCountCollector(collector))
    }
}
