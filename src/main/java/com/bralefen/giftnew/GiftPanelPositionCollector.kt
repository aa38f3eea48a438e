package com.bralefen.giftnew

/**
 * Suspends for as long as positionFlow keeps emitting, passing each position to onViewCreated4 in
 * order.
 */
suspend fun GiftPanelFragment.collectPanelPosition() {
    viewModelOf().positionFlow.collect {
        this.onViewCreated4(it)
    }
}
