/*
 * Dispatches a gift event to the matching view model handler, casting the event's payload to the
 * state class for that type first. Only virtual gift, gift title and progress events are handled.
 * Any other type does nothing.
 */
package com.bralefen.giftnew

import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEvent.TYPE
import com.bralefen.giftnew.observer.GiftProgressState
import com.bralefen.giftnew.observer.GiftTitleState
import com.bralefen.giftnew.observer.GiftVirtualState

internal fun handleGiftEvent(event: GiftEvent, fragment: GiftPanelFragment) {
    when (event.type) {
        TYPE.SHOW_VIRTUAL_GIFT -> {
            // as? yields null for a payload of another class, so a mismatched event is dropped
            // without error.
            val x = event.data as? GiftVirtualState
            if (x != null) {
                fragment.viewModel.onGiftVirtual(x)
            }
        }
        TYPE.SHOW_GIFT_TITLE -> {
            val f = event.data
            "get data:$f"
            val x = event.data as? GiftTitleState
            if (x != null) {
                fragment.viewModel.onGiftTitle(x)
            }
        }
        TYPE.GIFT_PROGRESS_STATE -> {
            val x = event.data as? GiftProgressState
            if (x != null) {
                fragment.viewModel.onGiftProgress(x)
            }
        }
        else -> {
        }
    }
}
