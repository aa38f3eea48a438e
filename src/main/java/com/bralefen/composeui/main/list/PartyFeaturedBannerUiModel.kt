/*
 * Holds a featured banner's image string and its target string.
 */
package com.bralefen.composeui.main.list

data class PartyFeaturedBannerUiModel(
    val image: String,
    val target: String,
)
