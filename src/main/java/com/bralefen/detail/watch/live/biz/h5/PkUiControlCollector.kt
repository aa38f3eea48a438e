/*
 * Forwards each UI-control value to the fragment listener's onUiControlChanged, the same callback
 * UiControlCollector makes.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听ui控制
 */
class PkUiControlCollector(private val fragment: H5PluginFragment) : FlowCollector<H5UiControl> {

    override suspend fun emit(value: H5UiControl) = onPkUiControl(value)

    private suspend fun onPkUiControl(uiControl: H5UiControl) {
        // Nothing is buffered here: with no listener set, the value is lost.
        fragment.listener?.onUiControlChanged(uiControl)
    }
}
