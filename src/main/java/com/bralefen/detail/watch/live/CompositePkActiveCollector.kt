/*
 * Turns each incoming WatchRNSeiInfo into a Boolean that says whether it has multi-PK team
 * content, then emits that Boolean downstream.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.FlowCollector

class CompositePkActiveCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<WatchRNSeiInfo?> {

    override suspend fun emit(value: WatchRNSeiInfo?) {
        // A null value emits false.
        val hasPk = if (value == null) false else value.hasMultiPkTeamContent()
        collector.emit(hasPk)
    }
}
