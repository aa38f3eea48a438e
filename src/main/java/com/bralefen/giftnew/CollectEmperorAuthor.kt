package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectEmperorAuthor(fragment: GiftPanelFragment) {
    // A null author triggers a gift data reload rather than clearing the emperor author.
    GiftPanelFragment.viewModelOf(fragment).getEmperorAuthor().collectLatest { author ->
        if (author == null) {
            fragment.getGiftView()?.reloadGiftData()
        } else {
            fragment.getGiftView()?.setEmperorAuthor(author)
        }
    }
}
