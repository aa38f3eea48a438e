/*
 * Passes each non-null multipk author to the gift view, with null always as the first argument.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectMultipkAuthor(fragment: GiftPanelFragment) {
    fragment.viewModel.multipkAuthorState.collectLatest { data ->
        data?.apply {
            fragment.giftView?.updateMultipkAuthor(null, this)
        }
    }
}
