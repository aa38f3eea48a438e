package com.bralefen.giftnew

import com.bralefen.detail.gift.model.GiftModel

/** A gift event that asks the panel to send a gift as if its send button were clicked. */
interface GiftViewSendEvent {
    val param: GiftModel?
    val force: Boolean
}
