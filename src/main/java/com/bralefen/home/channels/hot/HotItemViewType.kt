package com.bralefen.home.channels.hot

/**
 * The view type of a hot list item, as HotStaggeredAdapter builds its holders: 1 banner cards, 2
 * a live cell (16 when the cell is big and takes the whole row), 3 the headline, 6 the top
 * carousel, 12 plaques, 13 a party room, 14 a PK pair, 15 the expansion wall, 17 a game team, 18
 * a pair of voice rooms, 19 the featured party rooms. Items without a holder there give -1.
 */
fun viewTypeOf(item: HotItem): Int = when (item) {
    is BannerItemList -> 1
    is HotFeedGrid -> if (item.isBig) 16 else 2
    is HotHeadLine -> 3
    is HotCarouselList -> 6
    is HotPlaques -> 12
    is HotPartyRoom -> 13
    is HotPkFeed2024 -> 14
    is HotExpansionWall -> 15
    is HotGameTeam -> 17
    is HotVoiceRoomFeed2026 -> 18
    is HotPartyFeatured -> 19
    else -> -1
}
