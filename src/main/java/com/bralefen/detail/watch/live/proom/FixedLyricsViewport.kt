/*
 * Root size, the usable width centered within it, and a top inset, all taken as integers by
 * computeLayout.
 */
package com.bralefen.detail.watch.live.proom

internal data class FixedLyricsViewport(
    val rootWidth: Int,
    val rootHeight: Int,
    val effectiveWidth: Int,
    val topInset: Int
)
