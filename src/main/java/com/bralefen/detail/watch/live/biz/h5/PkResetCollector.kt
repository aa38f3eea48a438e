/*
 * Ignores the emitted Boolean: every emission, true or false, calls onPkReset on the fragment
 * listener.
 */
package com.bralefen.detail.watch.live.biz.h5

import kotlinx.coroutines.flow.FlowCollector

internal class PkResetCollector(private val fragment: H5PluginFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.listener?.onPkReset()
    }
}
