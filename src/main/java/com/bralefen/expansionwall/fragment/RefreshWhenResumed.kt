/*
 * After a short wait, refreshes the list if the fragment is resumed and has no items.
 */
package com.bralefen.expansionwall.fragment

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.delay

internal suspend fun ExpansionWallListFragment.refreshWhenResumed() {
    // A cancelled caller stops here during the 200 ms delay, so no check or refresh runs.
    delay(200)
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && viewModel.isItemsEmpty()) {
        getListWrapper()?.refresh()
    }
}
