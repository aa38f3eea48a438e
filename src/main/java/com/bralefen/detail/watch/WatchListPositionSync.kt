/*
 * Combines the view model's items and position. Every emission refreshes the adapter, then jumps
 * the pager without animation to the position if it differs and lies within the list.
 */
package com.bralefen.detail.watch

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

internal suspend fun WatchListFragment.handleListAndPosition() {
    viewModel.itemsFlow.combine(viewModel.positionState) { list, position ->
        "combine listSize:" + list.size + ",position:" + position
        adapter?.setItems(list)
        if (pager?.currentItem == position) {
            return@combine
        }
        if (position >= 0 && position < list.size) {
            pager?.setCurrentItem(position, false)
        }
    }.collect()
}
