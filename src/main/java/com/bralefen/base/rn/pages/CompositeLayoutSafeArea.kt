/*
 * Per-edge safe-area insets, filled in dip units by computeSafeArea.
 */
package com.bralefen.base.rn.pages

data class CompositeLayoutSafeArea(
    val top: Int,
    val left: Int,
    val bottom: Int,
    val right: Int,
)
