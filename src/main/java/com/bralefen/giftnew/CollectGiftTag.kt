/*
 * Pushes each text state emission to the gift view as its tag.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectGiftTag(fragment: GiftPanelFragment) {
    fragment.viewModel.textState.collectLatest { text ->
        fragment.giftView?.setGiftTag(text)
    }
}
