package com.bralefen.nearby.live.voicelive

/**
 * A card of the voice live page: [feedId] is the feed's relateid, [count] its watch count; equal
 * cards (a feed sent again on a later page) are listed once.
 */
data class VoiceLiveFeed(
    val feedId: String,
    val imageUrl: String,
    val label: String,
    val count: Long,
    val title: String,
    val subtitle: String?,
    val description: String?
)
