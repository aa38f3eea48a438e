/*
 * Routes each flag state emission to showFlagCollector, which applies it to the gift view.
 */
package com.bralefen.giftnew

import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectShowFlag(fragment: GiftPanelFragment) {
    fragment.viewModel.flagState.collectLatest { b ->
        showFlagCollector(fragment, b)
    }
}
