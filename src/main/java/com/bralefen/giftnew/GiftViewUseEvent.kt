package com.bralefen.giftnew

import com.bralefen.giftnew.manager.center.backpack.BackpackView

/**
 * A gift event that asks the panel to use the backpack item it carries as data; the listener hears
 * of the use.
 */
interface GiftViewUseEvent {
    val listener: BackpackView.BackpackUseListener?
}
