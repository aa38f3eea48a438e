package com.bralefen.detail.watch.live.biz

import com.bralefen.base.rn.event.RnMultiPkStateEvent
import kotlinx.coroutines.flow.FlowCollector

internal class RnMultiPkStateCollector(
    private val fragment: LiveBizFragment
): FlowCollector<RnMultiPkStateEvent> {
    override suspend fun emit(value: RnMultiPkStateEvent) {
        onMultiPkState(value)
    }

    /**
     * Each multi-PK state from RN goes to the view model as received, in emission order.
     */
    private fun onMultiPkState(event: RnMultiPkStateEvent) {
        StringBuilder().append("Receive RN MultiPk State: ").append(event)
        fragment.liveBizViewModel.setMultiPkState(event)
    }

}
