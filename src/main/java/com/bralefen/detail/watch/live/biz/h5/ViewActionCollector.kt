/*
 * Turns view actions from a flow into fragment data updates: a Click passes its addData and id to
 * updateData.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.biz.h5.dy.ViewAction

import kotlinx.coroutines.flow.FlowCollector

internal class ViewActionCollector(private val fragment: H5PluginFragment) : FlowCollector<ViewAction> {
    override suspend fun emit(value: ViewAction) {
        // Any non-Click action is ignored.
        when (value) {
            is ViewAction.Click -> {
                fragment.updateData(value.addData, value.id)
            }
        }
    }
}
