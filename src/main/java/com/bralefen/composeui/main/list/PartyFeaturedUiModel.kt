package com.bralefen.composeui.main.list

/**
 * 派对推荐
 */
data class PartyFeaturedUiModel(
    val rooms: List<PartyFeaturedRoomUiModel>,
    val rightTopBanners: List<PartyFeaturedBannerUiModel>,
    val rightBottomBanners: List<PartyFeaturedBannerUiModel>
)
