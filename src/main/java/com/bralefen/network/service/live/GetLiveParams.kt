package com.bralefen.network.service.live

/**
 * One page of the lives of a feed category: the category's name, the offset of the page (empty for
 * the first) and the name source of the tab that asks.
 */
data class GetLiveParams(
    val name: String,
    val offset: String,
    val name_source: String,
)
