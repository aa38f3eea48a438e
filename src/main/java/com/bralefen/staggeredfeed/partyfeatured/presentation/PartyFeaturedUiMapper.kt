/*
 * Converts a PartyFeaturedFeed into a HotPartyFeatured by mapping its three banner lists into UI
 * models. Left banners become room cards with title, heat, cover, avatars and target. Right-top
 * and right-bottom banners keep only image and target. Each list keeps its order and size, and
 * empty lists stay empty.
 */
package com.bralefen.staggeredfeed.partyfeatured.presentation

import com.bralefen.bean.feed.PartyFeaturedFeed
import com.bralefen.composeui.main.list.PartyFeaturedBannerUiModel
import com.bralefen.composeui.main.list.PartyFeaturedRoomUiModel
import com.bralefen.composeui.main.list.PartyFeaturedUiModel
import com.bralefen.home.channels.hot.HotPartyFeatured

fun PartyFeaturedFeed.toHotPartyFeatured(): HotPartyFeatured {
    val rooms = leftBanners.map { banner ->
        PartyFeaturedRoomUiModel(
            title = banner.title,
            heatCount = banner.heat,
            cover = banner.image,
            avatars = banner.roomOnlinkAvatar.toList(),
            target = banner.target
        )
    }
    // These right-top banners are called teams here and passed on as rightTopBanners.
    val teams = rightTopBanners.map { banner ->
        PartyFeaturedBannerUiModel(
            image = banner.image,
            target = banner.target
        )
    }
    val banners = rightBottomBanners.map { banner ->
        PartyFeaturedBannerUiModel(
            image = banner.image,
            target = banner.target
        )
    }
    val model = PartyFeaturedUiModel(
        rooms = rooms,
        rightTopBanners = teams,
        rightBottomBanners = banners
    )
    return HotPartyFeatured(content = model)
}
