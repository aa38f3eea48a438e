/*
 * Dispatches container events to the fragment. H5 call events are repackaged as H5CallBackJS and
 * posted to the H5 native manager, and gift-panel events open the gift panel for the event's uid.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.h5.event.H5CallBackJS
import com.bralefen.detail.watch.live.event.WatchContainerEvent
import kotlinx.coroutines.flow.FlowCollector
import com.bralefen.detail.gift.model.list.GiftListBean

class ContainerEventCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<WatchContainerEvent> {
    override suspend fun emit(value: WatchContainerEvent) {
        dispatchEvent(value)
    }

    private suspend fun dispatchEvent(event: WatchContainerEvent) {
        // Only these two event types are handled here; any other subtype would pass through with
        // no action.
        when (event) {
            is WatchContainerEvent.H5CallEvent -> {
                val data = H5CallBackJS(
                    method = event.method,
                    callback = event.callback,
                    result = event.result
                )
                fragment.getH5NativeManager().postEvent(data)
            }

            is WatchContainerEvent.ShowGiftPanelEvent -> {
                // first and third parameters keep their defaults
                fragment.showGiftPanelInternal(GiftListBean.NO_PLATFORM, event.uid, null)
            }
        }
    }
}
