/*
 * Holds what is needed to draw one guide: its type, image, size in dp and an optional area to
 * center on.
 */
package com.bralefen.detail.watch.live.guide

internal data class LiveFeatureGuideRenderRequest(
    val type: LiveFeatureGuideType,
    val imageUrl: String,
    val sizeDp: Int,
    val centerArea: LiveFeatureGuideArea? = null,
)
