/*
 * Forwards UI-control values from the watch-group dispatcher to the fragment listener; a null
 * listener drops the value.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听ui控制
 */
class UiControlCollector(private val fragment: H5PluginFragment) : FlowCollector<H5UiControl> {

    override suspend fun emit(value: H5UiControl) = onUiControl(value)

    private suspend fun onUiControl(uiControl: H5UiControl) {
        fragment.listener?.onUiControlChanged(uiControl)
    }
}
