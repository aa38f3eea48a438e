/*
 * Forwards each non-null room info's proomid and liveid to the gift view; null emissions are
 * skipped.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectGiftIds(fragment: GiftPanelFragment) {
    fragment.viewModel.proomInfoState.collectLatest { info ->
        info?.apply {
            fragment.giftView?.setGiftIds(this.proomid, this.liveid)
        }
    }
}
