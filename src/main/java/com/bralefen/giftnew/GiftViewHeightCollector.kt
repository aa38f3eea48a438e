/*
 * Passes each emitted height straight to the fragment's gift view; nothing happens while that view
 * is null.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.FlowCollector

class GiftViewHeightCollector(private val fragment: GiftPanelFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.giftView?.setGiftViewHeight(value)
    }
}
