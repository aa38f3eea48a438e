/*
 * Exposes a flow of keyed link-mode maps as a flow of string-keyed audio flags. MapAudioCollector
 * applies transform again on every emission, once for each collector.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkModeEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapAudioFlow<K>(
    private val source: Flow<Map<K, LinkModeEntity>>,
    private val transform: (K) -> String
) : Flow<Map<String, Boolean>> {

    override suspend fun collect(collector: FlowCollector<Map<String, Boolean>>) {
        source.collect(MapAudioCollector(collector, transform))
    }
}
