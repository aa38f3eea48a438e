/*
 * Read-only view that exposes the render info list as an observable StateFlow.
 */
package com.bralefen.detail.watch.live.core

import kotlinx.coroutines.flow.StateFlow

interface WatchRenderInfoHolder {
    fun getRenderInfoFlow(): StateFlow<List<WatchRenderInfo>>
}
