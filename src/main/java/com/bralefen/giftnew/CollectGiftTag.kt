package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectGiftTag(fragment: GiftPanelFragment) {
    // Every tag, null or not, is forwarded; with no gift view it is dropped.
    GiftPanelFragment.viewModelOf(fragment).getGiftTag().collectLatest { text ->
        fragment.getGiftView()?.setGiftTag(text)
    }
}
