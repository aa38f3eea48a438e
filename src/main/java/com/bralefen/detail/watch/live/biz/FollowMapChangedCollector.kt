/*
 * Passes each emitted follow map to the gift panel view model as a fresh HashMap copy, not the
 * emitted instance.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class FollowMapChangedCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<Map<String, Boolean>> {
    override suspend fun emit(value: Map<String, Boolean>) {
        fragment.giftPanelViewModel.updateFollowMap(HashMap(value))
    }
}
