/*
 * Turns each business state into a watch-time flag that is true only when the state is normal.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow 转换器：将业务状态转换为观看时长统计标志位
 */
internal class WatchTimeFlow(
    private val source: Flow<BusinessState>
) : Flow<Boolean> {
    /**
     * Emits one flag per source state with no deduplication, so repeated states emit again.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { state ->
            collector.emit(state.isNormal())
        }
    }
}
