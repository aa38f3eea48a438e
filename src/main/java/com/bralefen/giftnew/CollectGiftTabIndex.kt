/*
 * Applies each emitted tab index to giftView, skipping null indices and any emission that arrives
 * while giftView is null.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collect

suspend fun GiftPanelFragment.collectGiftTabIndex() {
    viewModel.indexState.collect { giftTabIndex ->
        if (giftTabIndex != null) {
            giftView?.setGiftTabIndex(giftTabIndex)
        }
    }
}
