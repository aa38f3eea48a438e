/*
 * Pairs a first visible item index with that item's scroll offset.
 */
package com.bralefen.dynamicavatar.editor

internal data class TimelineLazyListRestorePosition(
    val firstVisibleItemIndex: Int,
    val firstVisibleItemScrollOffset: Int
)
