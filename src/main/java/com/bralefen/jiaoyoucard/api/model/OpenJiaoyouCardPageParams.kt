/*
 * Carries a page url, which may be null, plus display options: a bottom sheet is off by default
 * and uses a 0.65 height ratio when on.
 */
package com.bralefen.jiaoyoucard.api.model

data class OpenJiaoyouCardPageParams(
    val url: String?,
    val source: String,
    val scene: String? = null,
    val openAsBottomSheet: Boolean = false,
    val bottomSheetHeightRatio: Float = 0.65f,
    val transparentBackground: Boolean = true
)
