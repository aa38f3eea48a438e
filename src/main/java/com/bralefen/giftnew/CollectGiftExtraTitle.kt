/*
 * Copies each emitted extra title into giftView, dropping it while giftView is null.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collect

suspend fun GiftPanelFragment.collectGiftExtraTitle() {
    viewModel.extraTitleState.collect { giftExtraTitle ->
        giftView?.setGiftExtraTitle(giftExtraTitle)
    }
}
