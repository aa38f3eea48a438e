/*
 * Shows each non-null gift model selected in the view model on the gift view; nulls are skipped.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

suspend fun GiftPanelFragment.collectSelectedGiftModel() {
    viewModel.giftModelState.collectLatest { model ->
        model?.let {
            "selectGiftModelStateFlow---${it.giftid}  ${it.giftname}"
            giftView?.showGiftModel(it)
        }
    }
}
