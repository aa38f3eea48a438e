/*
 * Applies each emitted sub tab to giftView; a null value or a null giftView skips the update.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collect

suspend fun GiftPanelFragment.collectGiftSubTab() {
    viewModel.giftSubTabFlow.collect { giftSubTab ->
        if (giftSubTab != null) {
            giftView?.setGiftSubTab(giftSubTab)
        }
    }
}
