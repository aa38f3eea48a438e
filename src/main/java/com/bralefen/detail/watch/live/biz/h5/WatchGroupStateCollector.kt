/*
 * Reports each watch-group flag to the fragment listener through onMultiPkChanged, the same
 * callback PkStateCollector uses, so the listener receives both as plain Booleans.
 */
package com.bralefen.detail.watch.live.biz.h5

import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听群状态
 */
class WatchGroupStateCollector(private val fragment: H5PluginFragment) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) = onWatchGroupState(value)

    private suspend fun onWatchGroupState(value: Boolean) {
        fragment.listener?.onMultiPkChanged(value)
    }
}
