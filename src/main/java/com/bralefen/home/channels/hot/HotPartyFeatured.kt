/*
 * Hot-list row wrapping one PartyFeaturedUiModel.
 */
package com.bralefen.home.channels.hot

import com.bralefen.composeui.main.list.PartyFeaturedUiModel

data class HotPartyFeatured(val content: PartyFeaturedUiModel) : HotItem() {
    /**
     * Prints only counts, e.g. "HotPartyFeatured(roomCount=4,topCount=2,bottomCount=1)", not the
     * lists themselves.
     */
    override fun toString(): String {
        return "HotPartyFeatured(roomCount=${content.rooms.size},topCount=${content.rightTopBanners.size},bottomCount=${content.rightBottomBanners.size})"
    }
}
