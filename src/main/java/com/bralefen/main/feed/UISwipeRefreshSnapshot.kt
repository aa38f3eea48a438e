/*
 * Records the list at one moment: item count, visible index range and items, and whether scrolling
 * is underway or possible either way.
 */
package com.bralefen.main.feed

data class UISwipeRefreshSnapshot(
    val dataItemCount: Int,
    val firstVisibleDataIndex: Int,
    val lastVisibleDataIndex: Int,
    val visibleDataItems: List<UISwipeRefreshVisibleDataItem>,
    val isScrollInProgress: Boolean,
    val canScrollBackward: Boolean,
    val canScrollForward: Boolean,
)
