/*
 * Passes each emitted follow map to the gift panel view model as is, without copying it.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class FollowMapCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<Map<String, Boolean>> {
    override suspend fun emit(value: Map<String, Boolean>) {
        fragment.giftPanelViewModel.updateFollowMap(value)
    }
}
