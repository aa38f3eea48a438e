/*
 * Relays each non-null backpack item from the view model to the gift view and the panel listener.
 */
package com.bralefen.giftnew

import com.bralefen.giftnew.observer.GiftEvent
import kotlinx.coroutines.flow.collectLatest

suspend fun GiftPanelFragment.collectBackpackItems() {
    viewModel.backpackItemState.collectLatest { item ->
        item?.let {
            giftView?.setGiftViewMode(2)
            giftPanelListener?.onGiftEvent(
                GiftEvent.create(GiftEvent.TYPE.SELECT_BACKPACK_ITEM, "scheme", item)
            )
        }
    }
}
