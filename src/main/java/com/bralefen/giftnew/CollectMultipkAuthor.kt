package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectMultipkAuthor(fragment: GiftPanelFragment) {
    // Null emissions are skipped, so the view keeps its previous multipk author.
    GiftPanelFragment.viewModelOf(fragment).getMultipkAuthorData().collectLatest { data ->
        data?.apply {
            fragment.getGiftView()?.updateMultipkAuthor(null, this)
        }
    }
}
