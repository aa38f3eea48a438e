package com.bralefen.home.channels.hot

/**
 * The banner at the bottom of the hot channel: its image and the link a tap opens.
 */
data class HotBottomBannerBean(
    val image: String?,
    val schema: String?,
)
