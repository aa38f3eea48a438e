/*
 * Pairs a visible data item's index with its key, which may not be null.
 */
package com.bralefen.main.feed

data class UISwipeRefreshVisibleDataItem(
    val index: Int,
    val key: Any,
)
