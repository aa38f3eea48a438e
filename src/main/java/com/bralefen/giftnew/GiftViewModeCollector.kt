/*
 * Sets the gift view's mode from each non-null mode the view model emits.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

suspend fun GiftPanelFragment.collectGiftViewMode() {
    viewModel.typeState.collectLatest { mode ->
        mode?.let { giftView?.setGiftViewMode(it) }
    }
}
