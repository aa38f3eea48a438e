/*
 * Reports, once per received list, whether any entry is a cloud game whose uid equals
 * UserUtilsLite.getUserId().
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.flow.FlowCollector

class CloudGameMappingCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<List<WatchRenderInfo>> {

    override suspend fun emit(value: List<WatchRenderInfo>) {
        // An empty list, or one with no matching entry, gives false.
        val my = value.firstOrNull { it.isCloudGame && it.uid == UserUtilsLite.getUserId() }
        collector.emit(my != null)
    }
}
