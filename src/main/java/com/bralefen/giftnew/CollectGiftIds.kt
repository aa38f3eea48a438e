package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectGiftIds(fragment: GiftPanelFragment) {
    GiftPanelFragment.viewModelOf(fragment).getProomInfo().collectLatest { info ->
        info?.apply {
            // Null room info is skipped; otherwise both ids reach the view together.
            fragment.getGiftView()?.setGiftIds(this.proomid, this.liveid)
        }
    }
}
