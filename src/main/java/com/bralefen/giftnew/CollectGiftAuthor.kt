/*
 * Suspends while collecting, passing each emitted gift author to onGiftAuthorChanged.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collect

suspend fun GiftPanelFragment.collectGiftAuthor() {
    viewModel.giftAuthorFlow.collect { giftAuthor ->
        onGiftAuthorChanged(giftAuthor)
    }
}
