/*
 * Hot-list row holding left and right HotFeedGrid values plus bgGround.
 */
package com.bralefen.home.channels.hot

data class HotPkFeed2024(
    val bgGround: String,
    val left: HotFeedGrid,
    val right: HotFeedGrid,
) : HotItem()
