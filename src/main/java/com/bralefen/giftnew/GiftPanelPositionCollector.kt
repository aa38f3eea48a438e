package com.bralefen.giftnew

/**
 * Suspends for as long as positionFlow keeps emitting, passing each position to the gift view in
 * order.
 */
suspend fun GiftPanelFragment.collectPanelPosition() {
    viewModel.positionFlow.collect {
        giftView?.setGiftPosition(it)
    }
}
