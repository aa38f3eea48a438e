/*
 * Counts distinct relateId values among the LiveWatch entries of each list, ignoring other
 * elements, and forwards that count downstream.
 */
package com.bralefen.detail.watch

import kotlinx.coroutines.flow.FlowCollector

class WatchListRelateCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<List<*>> {

    override suspend fun emit(value: List<*>) {
        val relateCount = value.mapNotNull { it as? LiveWatch }
            .map { it.relateId }
            .toSet()
            .size
        collector.emit(relateCount)
    }
}
