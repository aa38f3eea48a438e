package com.bralefen.detail.watch.live.guide

/**
 * Top-left corner, in pixels of the overlay, where a guide image is placed.
 */
data class LiveFeatureGuidePlacement(
    val left: Int,
    val top: Int,
)
