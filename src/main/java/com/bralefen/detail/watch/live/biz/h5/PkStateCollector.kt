/*
 * Forwards each PK game-status Boolean to the fragment's listener as a multi-PK change; emissions
 * are dropped while the listener is null.
 */
package com.bralefen.detail.watch.live.biz.h5

import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听pk状态
 */
class PkStateCollector(private val fragment: H5PluginFragment) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) = onPkState(value)

    private suspend fun onPkState(value: Boolean) {
        fragment.listener?.onMultiPkChanged(value)
    }
}
