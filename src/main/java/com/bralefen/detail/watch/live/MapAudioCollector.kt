/*
 * Converts each map of link mode entities into a map from string keys to each entry's
 * audio-enabled flag, then emits the result.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkModeEntity
import kotlinx.coroutines.flow.FlowCollector

class MapAudioCollector<K>(
    private val collector: FlowCollector<Map<String, Boolean>>,
    private val transform: (K) -> String
) : FlowCollector<Map<K, LinkModeEntity>> {

    override suspend fun emit(value: Map<K, LinkModeEntity>) {
        // When transform gives two keys the same string, associate keeps the later pair. An empty
        // map emits an empty map.
        val mapped = value.entries.associate { entry ->
            transform(entry.key) to entry.value.isAudioEnabled
        }
        collector.emit(mapped)
    }
}
