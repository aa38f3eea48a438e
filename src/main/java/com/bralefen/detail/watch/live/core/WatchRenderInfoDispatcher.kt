/*
 * Keeps the current render info list in a StateFlow, so one owner can replace the whole list while
 * others read or observe it.
 */
package com.bralefen.detail.watch.live.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class WatchRenderInfoDispatcher : WatchRenderInfoHolder {
    private val renderInfos = MutableStateFlow<List<WatchRenderInfo>>(emptyList())
    override fun getRenderInfoFlow(): StateFlow<List<WatchRenderInfo>> {
        return renderInfos
    }

    fun getRenderInfos() = renderInfos.value

    /**
     * Replaces the list as a whole; StateFlow skips the emission when the new list equals the old
     * one.
     */
    fun updateRenderInfos(renderInfo: List<WatchRenderInfo>) {
        renderInfos.value = renderInfo
    }
}
