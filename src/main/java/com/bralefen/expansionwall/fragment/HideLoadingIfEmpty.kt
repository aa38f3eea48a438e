/*
 * Sets the list wrapper's view state to 2, but only when the view model holds no items.
 */
package com.bralefen.expansionwall.fragment

internal fun ExpansionWallListFragment.hideLoadingIfEmpty() {
    if (viewModel.isItemsEmpty()) {
        getListWrapper()?.setViewState(2)
    }
}
