/*
 * Mirrors the view model's emperor-author state into the gift view: a null author reloads gift
 * data, any other author is set.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectEmperorAuthor(fragment: GiftPanelFragment) {
    fragment.viewModel.emperorAuthorState.collectLatest { author ->
        if (author == null) {
            fragment.giftView?.reloadGiftData()
        } else {
            fragment.giftView?.setEmperorAuthor(author)
        }
    }
}
