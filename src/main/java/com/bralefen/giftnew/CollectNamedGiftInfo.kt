package com.bralefen.giftnew

import kotlinx.coroutines.flow.collect

/**
 * Every emission is handed to NamedGiftManager.loadGiftInfo without any filtering.
 */
suspend fun GiftPanelFragment.collectNamedGiftInfo() {
    viewModel.namedGiftInfoState.collect {
        // debug message is built but not logged
        "namedGiftInfoFlow:: namedGiftInfo = $it"
        NamedGiftManager.loadGiftInfo(it)
    }
}
